package com.velrerix.sts.internal.server.tc.core;

/**
 * User name and password of a server's JMX agent.
 */
public class JmxCredentials {

	private final String username;

	private final String password;

	public JmxCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
