package com.velrerix.sts.internal.server.tc.core;

/**
 * Where and as whom the server's JMX agent is reached.
 */
public interface IServicabilityInfo {

	JmxCredentials getCredentials(TcServer tcServer);

	String getHost();

	String getPort();
}
