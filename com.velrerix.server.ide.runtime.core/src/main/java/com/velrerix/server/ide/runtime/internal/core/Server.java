package com.velrerix.server.ide.runtime.internal.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.server.core.model.ServerDelegate;

/**
 * A dm Server: its runtime's installation is its home; its settings are the JMX port of its
 * MBean server and whether it starts clean.
 */
public class Server extends ServerDelegate {

	public static final String PROPERTY_MBEAN_SERVER_PORT = "com.velrerix.server.ide.runtime.core.mbeanServerPort";

	public static final String PROPERTY_CLEAN_STARTUP = "com.velrerix.server.ide.runtime.core.cleanStartup";

	public static final int DEFAULT_MBEAN_SERVER_PORT = 9875;

	public ServerRuntime getRuntime() {
		return (ServerRuntime) getServer().getRuntime().loadAdapter(ServerRuntime.class, null);
	}

	public IPath getRuntimeBaseDirectory() {
		return getServer().getRuntime().getLocation();
	}

	public int getMBeanServerPort() {
		return Integer.parseInt(getAttribute(PROPERTY_MBEAN_SERVER_PORT, "" + DEFAULT_MBEAN_SERVER_PORT));
	}

	public boolean shouldCleanStartup() {
		return Boolean.parseBoolean(getAttribute(PROPERTY_CLEAN_STARTUP, "false"));
	}
}
