/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core;

public class ServerPort {

	private final int port;
	private final String protocol;

	public ServerPort(String id, String name, int port, String protocol) {
		this.port = port;
		this.protocol = protocol;
	}

	public int getPort() {
		return port;
	}

	public String getProtocol() {
		return protocol;
	}
}
