package com.velrerix.server.ide.runtime.internal.core;

import com.velrerix.server.ide.runtime.core.IServerBehaviour;
import com.velrerix.server.ide.runtime.core.IServerVersionHandler;
import com.velrerix.server.ide.runtime.core.ServerUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;

/**
 * Starts a dm Server whose home is its runtime's installation; modules are deployed to the
 * home's stage folder.
 */
public class ServerBehaviour extends ServerBehaviourDelegate implements IServerBehaviour {

	/** The launch of the running server, set when it is launched. */
	protected ILaunch launch;

	public IServerVersionHandler getVersionHandler() {
		return ServerUtils.getServer(this).getRuntime().getVersionHandler();
	}

	public IPath getRuntimeBaseDirectory() {
		return ServerUtils.getServer(this).getRuntimeBaseDirectory();
	}

	public IPath getServerDeployDirectory() {
		return getRuntimeBaseDirectory().append("stage");
	}

	public IPath getModuleDeployDirectory(IModule module) {
		return getServerDeployDirectory().append(module.getName());
	}

	/** The location the server reads the module from. */
	public IPath getModuleDeployUri(IModule module) {
		return getServerDeployDirectory().append(module.getName());
	}

	public void setupLaunch(ILaunch launch, String launchMode, IProgressMonitor monitor) {
		this.launch = launch;
		setServerRestartState(false);
		setServerState(IServer.STATE_STARTING);
		setMode(launchMode);
	}

	public void stopServer() {
		setServerState(IServer.STATE_STOPPED);
	}

	/** Runs the version's main class with the version's VM arguments; terminating the launch ends the server. */
	@Override
	public void setupLaunchConfiguration(ILaunchConfigurationWorkingCopy workingCopy, IProgressMonitor monitor) throws CoreException {
		String[] vmArgs = getVersionHandler().getRuntimeVMArguments(this, getRuntimeBaseDirectory(), null, getServerDeployDirectory());
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, getVersionHandler().getRuntimeClass());
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, String.join(" ", vmArgs));
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE, true);
	}
}
