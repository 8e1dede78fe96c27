package com.velrerix.server.ide.manifest.internal.core.validation.rules;

import com.velrerix.server.ide.manifest.internal.core.model.BundleManifestHeader;
import com.velrerix.server.ide.manifest.internal.core.validation.BundleManifestValidationContext;

import org.osgi.framework.Version;

/**
 * A rule for the headers it names; it runs for each of them that the manifest has.
 */
public abstract class AbstractBundleManifestHeaderRule {

	/**
	 * The ceiling of a version range that has no upper bound.
	 */
	protected static final Version MAX_VERSION = new Version(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

	protected abstract String[] getHeaderName();

	protected abstract void validateHeader(BundleManifestHeader header, BundleManifestValidationContext context);

	public void validate(BundleManifestValidationContext context) {
		for (String name : getHeaderName()) {
			BundleManifestHeader header = context.getBundleManifest().getHeader(name);
			if (header != null) {
				validateHeader(header, context);
			}
		}
	}

}
