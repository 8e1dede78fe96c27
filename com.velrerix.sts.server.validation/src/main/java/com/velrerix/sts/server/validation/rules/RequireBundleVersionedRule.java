/*
 * Reports an informational problem for each Require-Bundle entry that lacks a bundle-version or
 * whose range has no upper bound. validateHeader passes each header element to
 * checkForVersionAttribute. That method returns early unless the context is the best-practice one.
 * Both findings use NON_VERSIONED_REQUIRE_BUNDLE, name the bundle in IMPORT_ARTIFACT_NAME, and
 * point at the entry's line in the manifest document.
 */
package com.velrerix.sts.server.validation.rules;

import com.velrerix.server.ide.manifest.core.BundleManifestUtils;
import com.velrerix.server.ide.manifest.internal.core.model.BundleManifestHeader;
import com.velrerix.server.ide.manifest.internal.core.model.BundleManifestHeaderElement;
import com.velrerix.server.ide.manifest.internal.core.validation.BundleManifestValidationContext;
import com.velrerix.server.ide.manifest.internal.core.validation.rules.AbstractBundleManifestHeaderRule;
import com.velrerix.sts.server.validation.BestPracticeBundleManifestValidationContext;
import com.velrerix.util.osgi.VersionRange;

import org.eclipse.osgi.util.ManifestElement;
import org.springframework.ide.eclipse.core.model.validation.ValidationProblemAttribute;

public class RequireBundleVersionedRule extends AbstractBundleManifestHeaderRule {

	private void checkForVersionAttribute(BundleManifestHeader header, ManifestElement element, 
			BundleManifestValidationContext context) {
		
		// The plain manifest validator gets no reports from this rule; the checks below run only
		// in the best-practice context.
		if (!(context instanceof BestPracticeBundleManifestValidationContext)) {
			return;
		
		}
		
		String bundleName = element.getValue();
		// Require-Bundle carries its version in the bundle-version attribute, not version, so an
		// entry with only version="1.0" counts as unversioned.
		String version = element.getAttribute("bundle-version");
		
		// A null and an empty bundle-version are both reported as unversioned.
		if (version == null || "".equals(version)) {
			
			context.info(StsServerValidationRuleConstants.NON_VERSIONED_REQUIRE_BUNDLE, 
					"Require-Bundle '" + bundleName + "' should be versioned", 
					BundleManifestUtils.getPackageLineNumber(context.getBundleManifest().getDocument(), header, element), 
					new ValidationProblemAttribute[] {
						new ValidationProblemAttribute("IMPORT_ARTIFACT_NAME", bundleName)});
		}
		else {
			
			try {
				VersionRange range = new VersionRange(version);
				// A ceiling equal to the inherited MAX_VERSION means there is no upper bound,
				// which triggers the second message.
				if (range.getCeiling().equals(MAX_VERSION)) {
					
					context.info(StsServerValidationRuleConstants.NON_VERSIONED_REQUIRE_BUNDLE, 
							"Require-Bundle '" + bundleName + "' with version range " + range + " should specify an upper version bound", 
							BundleManifestUtils.getPackageLineNumber(context.getBundleManifest().getDocument(), header, element), 
							new ValidationProblemAttribute[] {
								new ValidationProblemAttribute("IMPORT_ARTIFACT_NAME", bundleName)});
				}
			}
			catch (Exception e) {
				// unparseable version ranges are not reported by this rule
			}
		}
	}
	
	@Override
	protected String[] getHeaderName() {
		// Restricts the rule to Require-Bundle headers.
		return new String[] { "Require-Bundle" };
	}

	@Override
	protected void validateHeader(BundleManifestHeader header, BundleManifestValidationContext context) {
		
		// Each required bundle is checked separately, so several entries can each produce a
		// problem.
		for (BundleManifestHeaderElement element : header.getBundleManifestHeaderElements()) {
			checkForVersionAttribute(header, element.getManifestElement(), context);
		}
	}
}
