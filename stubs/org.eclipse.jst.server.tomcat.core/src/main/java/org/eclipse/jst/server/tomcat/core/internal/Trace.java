/*
 * Stand-in for JST Tomcat server core (not served by any registry): only the members that the
 * project calls.
 */
package org.eclipse.jst.server.tomcat.core.internal;

import org.eclipse.core.runtime.Platform;

public class Trace {

	public static final byte SEVERE = 2;

	public static final byte FINEST = 3;

	/** Prints the message when the debug option org.eclipse.jst.server.tomcat.core/debug is on. */
	public static void trace(byte level, String message) {
		if ("true".equalsIgnoreCase(Platform.getDebugOption("org.eclipse.jst.server.tomcat.core/debug"))) {
			System.out.println("Tomcat [" + level + "] " + message);
		}
	}
}
