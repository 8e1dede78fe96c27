/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IServerWorkingCopy extends IServer {

	/** Sets the workspace folder that holds the server's configuration files. */
	void setServerConfiguration(IFolder folder);

	void setAttribute(String key, int value);

	void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor);

	/** Saves the server so that ServerCore finds it by its id. */
	IServer save(boolean force, IProgressMonitor monitor) throws CoreException;
}
