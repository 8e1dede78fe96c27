/*
 * Stand-in for JST Tomcat server core (not served by any registry): only the members that the
 * project calls.
 */
package org.eclipse.jst.server.tomcat.core.internal;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.wst.server.core.IServer;

/**
 * Pings the server's URL on its own thread until it answers, then marks the server started. It
 * gives up after maxPings pings (never if negative) or when the server is stopped.
 */
public class PingThread {

	private static final int PING_INTERVAL = 250;

	private final IServer server;
	private final String url;
	private final int maxPings;
	private final TomcatServerBehaviour behaviour;

	public PingThread(IServer server, String url, int maxPings, TomcatServerBehaviour behaviour) {
		this.server = server;
		this.url = url;
		this.maxPings = maxPings;
		this.behaviour = behaviour;
		Thread thread = new Thread("Tomcat Ping Thread") {
			@Override
			public void run() {
				ping();
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private void ping() {
		for (int count = 0; maxPings < 0 || count < maxPings; count++) {
			if (server.getServerState() == IServer.STATE_STOPPED) {
				return;
			}
			try {
				Thread.sleep(PING_INTERVAL);
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(PING_INTERVAL);
				connection.getResponseCode();
				connection.disconnect();
				behaviour.setServerStarted();
				return;
			}
			catch (IOException e) {
				// not answering yet
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}
}
