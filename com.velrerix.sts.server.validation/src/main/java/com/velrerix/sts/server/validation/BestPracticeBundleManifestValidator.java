/*
 * Overrides context creation so each run of the bundle manifest validator uses the best-practice
 * context, which the versioning rules require before they report anything.
 */
package com.velrerix.sts.server.validation;

import com.velrerix.server.ide.manifest.internal.core.validation.BundleManifestValidator;

import org.springframework.ide.eclipse.core.model.IResourceModelElement;
import org.springframework.ide.eclipse.core.model.validation.IValidationContext;

public class BestPracticeBundleManifestValidator extends BundleManifestValidator {
	
	@Override
	protected IValidationContext createContext(IResourceModelElement rootElement, IResourceModelElement contextElement) {
		return new BestPracticeBundleManifestValidationContext(rootElement, contextElement);
	}
}
