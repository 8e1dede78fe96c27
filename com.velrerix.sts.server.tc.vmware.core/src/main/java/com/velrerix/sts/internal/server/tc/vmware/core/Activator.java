/*
 * Bundle activator that keeps the running instance for static lookup and, on start, also tries to
 * start the companion UI bundle if it is installed.
 */
package com.velrerix.sts.internal.server.tc.vmware.core;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator class.
 * 
 */
public class Activator extends Plugin {

	/**
	 * Plugin ID.
	 */
	public static final String PLUGIN_ID = "com.velrerix.sts.server.tc.vmware.core"; //$NON-NLS-1$

	private static Activator plugin;

	/**
	 * @return {@link Activator}
	 */
	public static Activator getDefault() {
		return plugin;
	}


	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so getDefault returns null before start and after
		// stop.
		plugin = this;
		try {
			Bundle b = Platform.getBundle("com.velrerix.sts.server.tc.vmware.ui");
			if (b != null)
				b.start();
		} catch (Throwable ce) {
			// ignore
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
}
