package com.velrerix.server.ide.runtime.core;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The dm Server tooling plug-in. It ships the admin bundle that the bundle admin commands deploy
 * to a server which lacks the BundleAdmin MBean.
 */
public class ServerCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.velrerix.server.ide.runtime.core";

	private static final String CONNECTOR_BUNDLE = "bundles/cssmr-1.0.0.RELEASE.jar";

	private static ServerCorePlugin plugin;

	public static ServerCorePlugin getDefault() {
		return plugin;
	}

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

	/** The file: URI of the admin bundle jar that this plug-in ships. */
	public URI getConnectorBundleUri() throws IOException {
		return new File(FileLocator.toFileURL(getBundle().getEntry(CONNECTOR_BUNDLE)).getPath()).toURI();
	}
}
