/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.server.core.internal.Runtime;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.internal.ServerPreferences;

/**
 * Runtime and server types come from the extension points runtimeTypes and serverTypes; saved
 * servers are kept for the session.
 */
public final class ServerCore {

	private ServerCore() {
	}

	public static boolean isAutoPublishing() {
		return ServerPreferences.getInstance().isAutoPublishing();
	}

	public static IRuntimeType findRuntimeType(final String id) {
		final IConfigurationElement type = findType("runtimeTypes", id);
		return type == null ? null : new IRuntimeType() {
			public String getId() {
				return id;
			}

			public IRuntimeWorkingCopy createRuntime(String runtimeId, IProgressMonitor monitor) throws CoreException {
				return new Runtime(runtimeId, type);
			}
		};
	}

	public static IServerType findServerType(String id) {
		final IConfigurationElement type = findType("serverTypes", id);
		return type == null ? null : new IServerType() {
			public IServerWorkingCopy createServer(String serverId, IFile file, IRuntime runtime, IProgressMonitor monitor) throws CoreException {
				return new Server(serverId, type, runtime, monitor);
			}
		};
	}

	/** The runtimes saved in this session. */
	public static IRuntime[] getRuntimes() {
		return Runtime.SAVED.values().toArray(new IRuntime[0]);
	}

	/** The servers saved in this session. */
	public static IServer[] getServers() {
		return Server.SAVED.values().toArray(new IServer[0]);
	}

	public static IServer findServer(String id) {
		return Server.find(id);
	}

	private static IConfigurationElement findType(String point, String id) {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.wst.server.core", point)) {
			if (id.equals(element.getAttribute("id"))) {
				return element;
			}
		}
		return null;
	}
}
