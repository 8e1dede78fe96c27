package com.velrerix.server.ide.manifest.internal.core.model;

import org.eclipse.osgi.util.ManifestElement;

/**
 * One element of a header's value, such as one imported package with its attributes.
 */
public class BundleManifestHeaderElement {

	private final ManifestElement manifestElement;

	public BundleManifestHeaderElement(ManifestElement manifestElement) {
		this.manifestElement = manifestElement;
	}

	public ManifestElement getManifestElement() {
		return manifestElement;
	}

}
