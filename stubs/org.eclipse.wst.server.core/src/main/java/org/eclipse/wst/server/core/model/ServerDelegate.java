/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.Server;

/** The type-specific model of a server, registered as the "class" of a server type. */
public abstract class ServerDelegate {

	private Server server;

	public final void initialize(Server newServer) {
		server = newServer;
	}

	public IServer getServer() {
		return server;
	}

	protected String getAttribute(String key, String defaultValue) {
		Object value = server.getAttribute(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	protected void setAttribute(String key, String value) {
		server.setAttribute(key, value);
	}

	protected void setAttribute(String key, boolean value) {
		server.setAttribute(key, value);
	}

	/** Called once when the server is created. */
	public void setDefaults(IProgressMonitor monitor) {
	}

	/** Called when the server is created for a runtime: takes the runtime's configuration; nothing by default. */
	public void importRuntimeConfiguration(IRuntime runtime, IProgressMonitor monitor) throws CoreException {
	}
}
