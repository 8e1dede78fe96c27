/*
 * Stand-in for JST Tomcat server core (not served by any registry): only the members that the
 * project calls.
 */
package org.eclipse.jst.server.tomcat.core.internal;

import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;

public abstract class TomcatServerBehaviour extends ServerBehaviourDelegate {

	/** Pings the starting server until it answers. */
	protected transient PingThread ping;

	protected void setServerStarted() {
		setServerState(IServer.STATE_STARTED);
	}
}
