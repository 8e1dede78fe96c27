package com.velrerix.sts.server.commons.vmware.core;

import java.net.InetAddress;

/**
 * A workflow callback interface. Used to notify the client when two things happen: 1) The debug launch has begun.
 * Implementations of this callback should setup port-forwarding for the service of interest. 2) The debug launch is
 * shutting down. This gives the caller a chance clean up port forwarding.
 * 
 */
public interface IVmLaunchCallback {

	/**
	 * Called to allow for setup of port-forwarding.
	 * 
	 * @param address
	 */
	void connected(InetAddress address);

	/**
	 * Called when the application is stopped so that the client can clean up
	 * port-forwarding set up in the connected() method.
	 */
	void stopped();
}
