/*
 * Stand-in for the repository API of the maker's server kernel (which may not be fetched): the
 * bundles a server's repository holds.
 */
package com.velrerix.kernel.repository;

import com.velrerix.util.osgi.VersionRange;

import java.util.Set;

public interface BundleRepository {

	/** The bundles that export the package at a version in the range. */
	Set<? extends BundleDefinition> findByExportedPackage(String packageName, VersionRange versionRange);

}
