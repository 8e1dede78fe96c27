package com.velrerix.sts.internal.server.tc.core;

/**
 * User name and password of a server's JMX agent.
 */
public class JmxCredentials {

	private final String username;

	public JmxCredentials(String username, String password) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
