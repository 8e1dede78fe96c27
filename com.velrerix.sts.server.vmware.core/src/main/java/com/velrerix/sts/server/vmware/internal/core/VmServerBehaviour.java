package com.velrerix.sts.server.vmware.internal.core;

import com.velrerix.server.ide.runtime.internal.core.ServerBehaviour;
import com.velrerix.sts.server.commons.vmware.core.VmRuntimeUtil;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.IModule;

/**
 * A server behaviour solely for the use of adding the launch
 * attributes required for remote server starting, debugging
 * and app deployment.
 *
 */
public class VmServerBehaviour extends ServerBehaviour {
	/**
	 * The name of the launch property associated with the installation home of a server.
	 */
	public static final String SERVER_HOME_PROPERTY = "com.velrerix.sts.server.vmware.core.serverHomeProperty";

	public static final String SHARE_PROPERTY = "com.velrerix.sts.server.vmware.core.shareProperty";

	
	@Override
	public IPath getModuleDeployDirectory(IModule module) {
		//see if we are using a local install, if so, just call super
		if(VmRuntimeUtil.isGuestInstall(getServerRuntime())){
			IPath modulePath = super.getModuleDeployDirectory(module);
			String folderName = getServer().getRuntime().getId().replace(' ', '_');
			File stageFolder = new File(System.getProperty("java.io.tmpdir")+File.separator+folderName);
			if(!stageFolder.exists()){
				stageFolder.mkdirs();
			}
			return new Path(stageFolder.getAbsolutePath()).append("stage").append(modulePath.lastSegment());
		}else{
			return super.getModuleDeployDirectory(module);
		}
	}

	@Override
	public IPath getServerDeployDirectory() {
		// A guest install stages into the folder that its launch shares with the guest, as its modules do.
		if(VmRuntimeUtil.isGuestInstall(getServerRuntime())){
			return new Path(System.getProperty("java.io.tmpdir")+File.separator+getServer().getRuntime().getId().replace(' ', '_')).append("stage");
		}
		return super.getServerDeployDirectory();
	}

	@Override
	public IPath getModuleDeployUri(IModule module) {
		if(VmRuntimeUtil.isGuestInstall(getServerRuntime())){
			IPath modulePath = super.getModuleDeployUri(module);
			String path = launch.getAttribute(VmServerBehaviour.SHARE_PROPERTY);
			return new Path(path).append("stage").append(modulePath.lastSegment());
		}else{
			IPath serverPath = super.getServerDeployDirectory();
			IPath modulePath = super.getModuleDeployUri(module);
			String path = launch.getAttribute(VmServerBehaviour.SERVER_HOME_PROPERTY);
			return new Path(path).append("stage").append(modulePath.removeFirstSegments(serverPath.segmentCount()));
		}
	}
	
	public VmServerRuntime getServerRuntime(){
		if(getServer().getRuntime()==null) return null;
		return (VmServerRuntime)getServer().getRuntime().loadAdapter(VmServerRuntime.class, null);
	}
	
	public IPath getVmDeployDirectory(){
		// A guest install's launch records only its shared folder, as getModuleDeployUri reads it.
		String path = launch.getAttribute(VmRuntimeUtil.isGuestInstall(getServerRuntime()) ? VmServerBehaviour.SHARE_PROPERTY : VmServerBehaviour.SERVER_HOME_PROPERTY);
		return new Path(path).append("stage");
	}
	
}
