/*
 * Stand-in for JST Tomcat server core (not served by any registry): only the members that the
 * project calls.
 */
package org.eclipse.jst.server.tomcat.core.internal.xml.server40;

/** The service and host of a Server that a configuration works on. */
public class ServerInstance {

	private final Server server;

	public ServerInstance(Server server, String serviceName, String hostName) {
		this.server = server;
	}

	public Server getServer() {
		return server;
	}
}
