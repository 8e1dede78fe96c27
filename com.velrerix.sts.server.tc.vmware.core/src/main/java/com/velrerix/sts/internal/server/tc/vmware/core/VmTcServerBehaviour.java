/*
 * Server behaviour for tc Server on virtual machines: for guest installs it skips local publishing
 * and takes the deploy root, JMX host and staging folder from the current launch or the VM
 * runtime. The launch delegate calls setupLaunch to mark the server starting, then startPing once
 * the guest connects, then setServerStarted or setServerStopped.
 */
package com.velrerix.sts.internal.server.tc.vmware.core;

import com.velrerix.sts.internal.server.tc.core.IServicabilityInfo;
import com.velrerix.sts.internal.server.tc.core.JmxCredentials;
import com.velrerix.sts.internal.server.tc.core.TcServerBehaviour;
import com.velrerix.sts.server.commons.vmware.core.IVmRuntime;
import com.velrerix.sts.server.commons.vmware.core.VmLaunch;
import com.velrerix.sts.server.commons.vmware.core.VmRuntimeUtil;

import java.net.InetAddress;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jst.server.tomcat.core.internal.PingThread;
import org.eclipse.jst.server.tomcat.core.internal.Trace;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerPort;

/**
 * {@link TcServerBehaviour} subtype for VM servers.
 *
 *
 */
public class VmTcServerBehaviour extends TcServerBehaviour {

	/**
	 * Launch configuration attribute; when its value is the string "true", setupLaunch does
	 * nothing.
	 */
	private static final String ATTR_STOP = "stop-server";

	@Override
	public String getDeployRoot() {
		// With a launch, the deploy root is the guest home recorded on it; otherwise the local
		// default applies.
		ILaunch currentLaunch = getServer().getLaunch();
		if (currentLaunch != null) {
			return currentLaunch.getAttribute(VmLaunch.PROPERTY_GUEST_HOME);
		}
		return super.getDeployRoot();
	}

	@Override
	public IPath getServerDeployDirectory() {
		if (VmRuntimeUtil.isGuestInstall((IVmRuntime) getTomcatRuntime())) {
			// Guest installs stage files in the VM runtime's local temporary folder.
			return new Path(VmRuntimeUtil.getTempFolder(getServer().getRuntime()).getAbsolutePath());
		} else {
			return super.getServerDeployDirectory();
		}
	}

	@Override
	public IServicabilityInfo getServicabilityInfo() throws CoreException {
		RemoteServicabilityInfo info = new RemoteServicabilityInfo();
		if (VmRuntimeUtil.isGuestInstall((IVmRuntime) getTomcatRuntime())) {
			// Guest installs take port and credentials from the server's JMX settings; other
			// installs copy them from the local info, and leave them unset if that info is null.
			info.setPort(getTomcatServer().getJmxPort());
			info.setCredentials(new JmxCredentials(getTomcatServer().getJmxUser(), getTomcatServer().getJmxPassword()));
		} else {
			IServicabilityInfo localInfo = super.getServicabilityInfo();
			if (localInfo != null) {
				info.setPort(localInfo.getPort());
				info.setCredentials(localInfo.getCredentials(getTomcatServer()));
			}
		}
		// Port and credentials are filled first, but the result is returned only while a launch
		// exists; with no launch the method returns null.
		ILaunch currentLaunch = getServer().getLaunch();
		if (currentLaunch != null) {
			info.setHost(currentLaunch.getAttribute(VmLaunch.PROPERTY_GUEST_ADDRESS));
			return info;
		} else {
			return null;
		}
	}

	@Override
	protected void publishFinish(IProgressMonitor monitor) throws CoreException {
		if (!VmRuntimeUtil.isGuestInstall((IVmRuntime) getTomcatRuntime())) {
			super.publishFinish(monitor);
		}
	}

	@Override
	protected void publishServer(int kind, IProgressMonitor monitor) throws CoreException {
		if (VmRuntimeUtil.isGuestInstall((IVmRuntime) getTomcatRuntime())) {
			setServerPublishState(IServer.PUBLISH_STATE_NONE);
		} else {
			super.publishServer(kind, monitor);
		}
	}

	@Override
	public void setServerStarted() {
		super.setServerStarted();
	}
	
	public void setServerStopped() {
		setServerState(IServer.STATE_STOPPED);
	}
	
	public void setupLaunch(ILaunch launch, String launchMode, IProgressMonitor monitor) throws CoreException {
		// A stop launch skips validation and all state changes.
		if ("true".equals(launch.getLaunchConfiguration().getAttribute(ATTR_STOP, "false"))) {
			return;
		}

		IStatus status = getTomcatRuntime().validate();
		if (status != null && status.getSeverity() == IStatus.ERROR)
			throw new CoreException(status);
		
		setServerRestartState(false);
		setServerState(IServer.STATE_STARTING);
		
		setMode(launchMode);
	}

	public boolean startPing(InetAddress address) {
		try {
			//1st arg is server url: resolved from the launch address rather than
			//from the configuration
			String url = "http://" +  address.getHostAddress();

			//now try and find the port to use.
			ServerPort port = getTomcatConfiguration().getMainPort();
			if (port == null)
				return false;

			if (port.getPort() != 80)
				url = url + ":" + port.getPort();
			ping = new PingThread(getServer(), url, -1, this);
			return true;
		} catch (Exception e) {
			Trace.trace(Trace.SEVERE, "Can't ping for Tomcat startup.");
			return false;
		}
	}

}
