/*
 * Activator that publishes itself through getDefault while it is started, and gives the help code
 * a shared log.
 */
package com.velrerix.sts.internal.ide.help;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the help plug-in: tutorials that run as cheat sheets.
 */
public class HelpPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.velrerix.sts.ide.help";

	private static HelpPlugin plugin;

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

	public static HelpPlugin getDefault() {
		return plugin;
	}

	public static void log(IStatus status) {
		// Works only between start and stop, because getDefault is null outside that span.
		getDefault().getLog().log(status);
	}

}
