/*
 * Builds a bundle repository for a runtime by walking its repository/bundles folder recursively.
 * It reads the Export-Package header of each jar and records one entry per exported package name
 * and version. The returned repository answers lookups by scanning that list, so it reflects the
 * folder as it was when getBundleRepository ran. Jars that cannot be read or parsed are logged as
 * warnings and skipped.
 */
package com.velrerix.server.ide.runtime.internal.core;

import com.velrerix.server.ide.runtime.core.ServerCorePlugin;

import com.velrerix.kernel.repository.BundleDefinition;
import com.velrerix.kernel.repository.BundleRepository;
import com.velrerix.util.osgi.VersionRange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.wst.server.core.IRuntime;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * The bundle repositories of dm Server runtimes: the bundles in a runtime's repository/bundles
 * folders, indexed by the packages they export.
 */
public class ArtefactRepositoryManager {

	private static class ExportedPackage {

		final String name;

		final Version version;

		final BundleDefinition bundle;

		ExportedPackage(String name, Version version, BundleDefinition bundle) {
			this.name = name;
			this.version = version;
			this.bundle = bundle;
		}

	}

	public BundleRepository getBundleRepository(IRuntime runtime) {
		final List<ExportedPackage> exports = new ArrayList<ExportedPackage>();
		// The index is rebuilt on every call and not cached; a missing folder gives an empty
		// repository.
		index(new File(runtime.getLocation().toFile(), "repository/bundles"), exports);
		return new BundleRepository() {
			public Set<? extends BundleDefinition> findByExportedPackage(String packageName, VersionRange versionRange) {
				Set<BundleDefinition> bundles = new HashSet<BundleDefinition>();
				for (ExportedPackage export : exports) {
					// Linear scan; a bundle matching several entries appears once because the
					// result is a set.
					if (export.name.equals(packageName) && versionRange.includes(export.version)) {
						bundles.add(export.bundle);
					}
				}
				return bundles;
			}
		};
	}

	private void index(File folder, List<ExportedPackage> exports) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				index(file, exports);
			} else if (file.getName().endsWith(".jar")) {
				// One instance per jar, so every package the jar exports maps to the same
				// definition object.
				BundleDefinition bundle = new BundleDefinition() {
				};
				try {
					JarFile jar = new JarFile(file);
					try {
						Manifest manifest = jar.getManifest();
						String header = manifest != null ? manifest.getMainAttributes().getValue(Constants.EXPORT_PACKAGE) : null;
						ManifestElement[] elements = header != null ? ManifestElement.parseHeader(Constants.EXPORT_PACKAGE, header) : new ManifestElement[0];
						for (ManifestElement element : elements) {
							// A missing version attribute yields null, which parseVersion turns
							// into 0.0.0; a malformed one throws IllegalArgumentException, caught
							// below.
							String version = element.getAttribute(Constants.VERSION_ATTRIBUTE);
							for (String name : element.getValueComponents()) {
								// One clause may name several packages that share its attributes:
								// 'a;b;version=1.2' gives entries for a and b, both at 1.2.0.
								exports.add(new ExportedPackage(name, Version.parseVersion(version), bundle));
							}
						}
					} finally {
						jar.close();
					}
				} catch (IOException e) {
					warn(file, e);
				} catch (BundleException e) {
					warn(file, e);
				} catch (IllegalArgumentException e) {
					warn(file, e);
				}
			}
		}
	}

	private void warn(File file, Exception e) {
		ServerCorePlugin.getDefault().getLog().log(new Status(IStatus.WARNING, ServerCorePlugin.PLUGIN_ID, "Could not index " + file + ": " + e.getMessage()));
	}

}
