/*
 * Reports informational problems for Import-Package entries that are unversioned or have an
 * open-ended version range, skipping packages under java., javax., com.sun. and sun. A missing
 * version is reported only in the best-practice context, and only when its bundle repository finds
 * at least one bundle exporting the package. The upper-bound check runs in any context. Findings
 * carry the package name as IMPORT_ARTIFACT_NAME.
 */
package com.velrerix.sts.server.validation.rules;

import com.velrerix.kernel.repository.BundleDefinition;
import com.velrerix.kernel.repository.BundleRepository;
import com.velrerix.server.ide.manifest.core.BundleManifestUtils;
import com.velrerix.server.ide.manifest.internal.core.model.BundleManifestHeader;
import com.velrerix.server.ide.manifest.internal.core.model.BundleManifestHeaderElement;
import com.velrerix.server.ide.manifest.internal.core.validation.BundleManifestValidationContext;
import com.velrerix.server.ide.manifest.internal.core.validation.rules.AbstractBundleManifestHeaderRule;
import com.velrerix.sts.server.validation.BestPracticeBundleManifestValidationContext;
import com.velrerix.util.osgi.VersionRange;

import java.util.Set;

import org.eclipse.osgi.util.ManifestElement;
import org.springframework.ide.eclipse.core.model.validation.ValidationProblemAttribute;

public class ImportPackageVersionedRule extends AbstractBundleManifestHeaderRule {

	private void checkForVersionAttribute(BundleManifestHeader header, ManifestElement element, 
			BundleManifestValidationContext context) {
		
		String packageName = element.getValue();
		String version = element.getAttribute("version");
		
		// JDK packages are skipped before any version test, so "java.util" is never reported
		// whether or not it has a version.
		if (isJdkImportPackage(packageName)) {
			return;
		}
		
		// Unlike the other rules, there is no early return for other contexts. A null version in a
		// plain context falls into the range branch. An empty version string is not treated as
		// missing here and also goes to the range branch.
		if (version == null && context instanceof BestPracticeBundleManifestValidationContext) {

			BundleRepository bundleRepository = ((BestPracticeBundleManifestValidationContext) context).getBundleRepository();
			
			// With no repository available, an unversioned import is not reported at all.
			if (bundleRepository != null) {
				
				Set<? extends BundleDefinition> bundleDefinitions = bundleRepository.findByExportedPackage(packageName, VersionRange.NATURAL_NUMBER_RANGE);
				
				// The warning is raised only when some bundle exports the package, so an import no
				// known bundle exports stays silent.
				if (bundleDefinitions != null && bundleDefinitions.size() > 0) {
					
					context.info(StsServerValidationRuleConstants.NON_VERSIONED_IMPORT_PACKAGE, "Package import '" + packageName + "' should be versioned", 
							BundleManifestUtils.getPackageLineNumber(context.getBundleManifest().getDocument(), header, element), 
							new ValidationProblemAttribute[] {
								new ValidationProblemAttribute("IMPORT_ARTIFACT_NAME", packageName)});
				}
			}
		}
		else {
			
			try {
				VersionRange range = new VersionRange(version);
				// This ceiling test applies in every context, because nothing above excludes
				// non-best-practice contexts from this branch.
				if (range.getCeiling().equals(MAX_VERSION)) {
					
					context.info(StsServerValidationRuleConstants.NON_VERSIONED_IMPORT_PACKAGE, 
							"Package import '" + packageName + "' with version range " + range + " should specify an upper version bound", 
							BundleManifestUtils.getPackageLineNumber(context.getBundleManifest().getDocument(), header, element), 
							new ValidationProblemAttribute[] {
								new ValidationProblemAttribute("IMPORT_ARTIFACT_NAME", packageName)});
				}
			}
			catch (Exception e) {
				// missing or unparseable version ranges are not reported by this rule
			}
		}
	}
	
	/**
	 * This is a package-segment test: "javax.xml" matches "javax", while "javacard" and "sunrise"
	 * match nothing.
	 */
	private boolean isJdkImportPackage(String packageName) {
		// The trailing dot in each prefix means a bare "java" or "sun" returns false.
		if (packageName.startsWith("java.") || packageName.startsWith("javax.") || packageName.startsWith("com.sun.") || packageName.startsWith("sun.")) {
			return true;
		}
		return false;
	}

	@Override
	protected String[] getHeaderName() {
		// Restricts the rule to Import-Package headers.
		return new String[] { "Import-Package" };
	}

	@Override
	protected void validateHeader(BundleManifestHeader header, BundleManifestValidationContext context) {
		
		// Each package entry is checked on its own, so every qualifying entry yields its own
		// problem.
		for (BundleManifestHeaderElement element : header.getBundleManifestHeaderElements()) {
			checkForVersionAttribute(header, element.getManifestElement(), context);
		}
	}
}
