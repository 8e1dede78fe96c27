/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public interface IServer {

	int STATE_STARTING = 1;
	int STATE_STARTED = 2;
	int STATE_STOPPED = 4;

	int PUBLISH_STATE_NONE = 1;
	int PUBLISH_STATE_INCREMENTAL = 2;

	int PUBLISH_INCREMENTAL = 1;

	String getName();

	IRuntime getRuntime();

	int getServerState();

	IFolder getServerConfiguration();

	String getAttribute(String key, String defaultValue);

	int getAttribute(String key, int defaultValue);

	/** The modules added to the server. */
	IModule[] getModules();

	/** The server's delegate or behaviour delegate if it is an instance of the class, else null. */
	Object loadAdapter(Class<?> adapter, IProgressMonitor monitor);

	/** The launch of this server's launch configuration that is not terminated, or null. */
	ILaunch getLaunch();

	/** This server's launch configuration, set up by the behaviour delegate; null if there is none and create is false. */
	ILaunchConfiguration getLaunchConfiguration(boolean create, IProgressMonitor monitor) throws CoreException;

	/** True while something is left to publish. */
	boolean shouldPublish();

	/** Publishes the server; a failure is returned as the status. */
	IStatus publish(int kind, IProgressMonitor monitor);
}
