/*
 * Activator that publishes itself through getDefault between start and stop, and owns one
 * ContentManager for its whole lifetime; getDefault is null outside that span.
 */
package com.velrerix.sts.content.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the content plug-in; it holds the content manager.
 */
public class ContentPlugin extends Plugin {

	private static ContentPlugin plugin;

	private final ContentManager manager = new ContentManager();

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

	public static ContentPlugin getDefault() {
		return plugin;
	}

	public ContentManager getManager() {
		return manager;
	}

}
