package com.velrerix.sts.internal.ide.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.BundleContext;

/**
 * The activator of the IDE UI plug-in.
 */
public class IdeUiPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.velrerix.sts.ide.ui";

	private static IdeUiPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static IdeUiPlugin getDefault() {
		return plugin;
	}

	public static void log(IStatus status) {
		log(status, false);
	}

	/**
	 * Logs the status, and shows it to the user when informUser is set.
	 */
	public static void log(IStatus status, boolean informUser) {
		StatusManager.getManager().handle(status, informUser ? StatusManager.LOG | StatusManager.SHOW : StatusManager.LOG);
	}

}
