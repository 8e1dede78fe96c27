/*
 * The OSGi activator of the tutorial authoring plug-in. It holds the started instance for static
 * access.
 */
package com.velrerix.sts.internal.authoring;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the tutorial authoring plug-in.
 */
public class AuthoringPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.velrerix.sts.internal.authoring";

	private static AuthoringPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is published only after super.start succeeds, and it is cleared before
		// super.stop runs.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static AuthoringPlugin getDefault() {
		return plugin;
	}

}
