package com.velrerix.server.ide.runtime.core;

import com.velrerix.server.ide.runtime.internal.core.ArtefactRepositoryManager;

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

	private static final ArtefactRepositoryManager ARTEFACT_REPOSITORY_MANAGER = new ArtefactRepositoryManager();

	public static ServerCorePlugin getDefault() {
		return plugin;
	}

	/** The bundle repositories of the dm Server runtimes. */
	public static ArtefactRepositoryManager getArtefactRepositoryManager() {
		return ARTEFACT_REPOSITORY_MANAGER;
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
