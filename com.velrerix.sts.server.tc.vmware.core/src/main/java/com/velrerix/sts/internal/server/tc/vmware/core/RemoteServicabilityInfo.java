/*
 * Mutable holder for the host, port and JMX credentials used to reach a server's management
 * interface, filled through setters and read back through getters.
 */
package com.velrerix.sts.internal.server.tc.vmware.core;

import com.velrerix.sts.internal.server.tc.core.IServicabilityInfo;
import com.velrerix.sts.internal.server.tc.core.JmxCredentials;
import com.velrerix.sts.internal.server.tc.core.TcServer;

public class RemoteServicabilityInfo implements IServicabilityInfo {
	
	private String host;
	private String port;
	private JmxCredentials credentials;
	
	/**
	 * Ignores the server argument and returns whatever credentials were last set, possibly null.
	 */
	public JmxCredentials getCredentials(TcServer tcServer) {
		return this.credentials;
	}

	public String getHost() {
		return this.host;
	}

	public String getPort() {
		return this.port;
	}

	public boolean isValid() {
		//yes if a host and port have been set.
		return host!=null && port!=null;
	}
	
	public void setCredentials(JmxCredentials credentials) {
		this.credentials = credentials;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(String port) {
		this.port = port;
	}

}
