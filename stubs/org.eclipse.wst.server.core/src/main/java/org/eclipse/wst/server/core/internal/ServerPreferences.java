/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.runtime.Platform;

public class ServerPreferences {

	private static final ServerPreferences INSTANCE = new ServerPreferences();

	public static ServerPreferences getInstance() {
		return INSTANCE;
	}

	/** The preference "auto-publishing" of this plug-in; on unless set off. */
	public boolean isAutoPublishing() {
		return Platform.getPreferencesService().getBoolean("org.eclipse.wst.server.core", "auto-publishing", true, null);
	}
}
