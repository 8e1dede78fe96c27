/*
 * Turns a behaviour into its server model; it works only for ServerBehaviour instances, and the
 * cast fails for any other.
 */
package com.velrerix.server.ide.runtime.core;

import com.velrerix.server.ide.runtime.internal.core.Server;
import com.velrerix.server.ide.runtime.internal.core.ServerBehaviour;

public class ServerUtils {

	/** The server model of the behaviour's server. */
	public static Server getServer(IServerBehaviour serverBehaviour) {
		return (Server) ((ServerBehaviour) serverBehaviour).getServer().loadAdapter(Server.class, null);
	}
}
