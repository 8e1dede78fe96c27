/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.wst.server.core.internal.Server;

public final class ServerUtil {

	private ServerUtil() {
	}

	/** The server that the launch configuration's server id names, or null. */
	public static IServer getServer(ILaunchConfiguration configuration) throws CoreException {
		String id = configuration.getAttribute(Server.ATTR_SERVER_ID, (String) null);
		return id == null ? null : ServerCore.findServer(id);
	}

	/** The module of a workspace project, named after the project. */
	public static IModule getModule(final IProject project) {
		return new IModule() {
			public String getName() {
				return project.getName();
			}

			public IProject getProject() {
				return project;
			}
		};
	}
}
