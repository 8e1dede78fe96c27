/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.Server;

/** What a server does (state, publishing, launch set-up), registered as a server type's "behaviourClass". */
public abstract class ServerBehaviourDelegate {

	private Server server;

	public final void initialize(Server newServer) {
		server = newServer;
	}

	public IServer getServer() {
		return server;
	}

	protected void setServerState(int state) {
		server.setServerState(state);
	}

	protected void setServerPublishState(int state) {
		server.setServerPublishState(state);
	}

	/** The server needs no restart after this; nothing here asks for one. */
	protected void setServerRestartState(boolean restart) {
	}

	/** The launch mode is kept on the launch itself; nothing here reads it back. */
	protected void setMode(String mode) {
	}

	/** Publishes the server, then finishes; a failure is returned as the status. */
	public IStatus publish(int kind, IProgressMonitor monitor) {
		try {
			publishServer(kind, monitor);
			publishFinish(monitor);
			return Status.OK_STATUS;
		}
		catch (CoreException e) {
			return e.getStatus();
		}
	}

	/** Publishes the server's own files: nothing by default. */
	protected void publishServer(int kind, IProgressMonitor monitor) throws CoreException {
	}

	/** Ends a publish: afterwards nothing is left to publish. */
	protected void publishFinish(IProgressMonitor monitor) throws CoreException {
		setServerPublishState(IServer.PUBLISH_STATE_NONE);
	}

	/** Stops the server: here by terminating its launch. */
	public void stop(boolean force) throws CoreException {
		ILaunch launch = getServer().getLaunch();
		if (launch != null) {
			launch.terminate();
		}
	}

	/** Fills the server's launch configuration. */
	public void setupLaunchConfiguration(ILaunchConfigurationWorkingCopy workingCopy, IProgressMonitor monitor) throws CoreException {
	}
}
