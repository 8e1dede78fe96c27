/*
 * Adds a bundle repository to the manifest validation context, taken from the server runtime of
 * the project being validated, so rules can ask which bundles export a package. The first call to
 * getBundleRepository looks the repository up through a runtime callback, and later calls reuse
 * the cached value.
 */
package com.velrerix.sts.server.validation;

import com.velrerix.kernel.repository.BundleRepository;
import com.velrerix.server.ide.manifest.internal.core.validation.BundleManifestValidationContext;
import com.velrerix.server.ide.runtime.core.ServerCorePlugin;
import com.velrerix.server.ide.runtime.internal.core.ServerRuntime;
import com.velrerix.server.ide.runtime.internal.core.ServerRuntimeUtils;

import org.springframework.ide.eclipse.core.model.IResourceModelElement;

public class BestPracticeBundleManifestValidationContext extends BundleManifestValidationContext {
	
	/**
	 * Stays null if the callback is never invoked or the lookup returns null, so the next call
	 * tries the lookup again.
	 */
	private BundleRepository bundleRepository;

	public BestPracticeBundleManifestValidationContext(IResourceModelElement rootElement, IResourceModelElement contextElement) {
		super(rootElement, contextElement);
	}
	
	/**
	 * Synchronized so that concurrent callers do not start duplicate lookups and all of them see
	 * the assigned field.
	 */
	public synchronized BundleRepository getBundleRepository() {
		
		if (bundleRepository == null) {
			ServerRuntimeUtils.execute(getContextElement().getElementResource().getProject(), new ServerRuntimeUtils.ServerRuntimeCallback() {
				public boolean doWithRuntime(ServerRuntime runtime) {
					bundleRepository = ServerCorePlugin.getArtefactRepositoryManager().getBundleRepository(runtime.getRuntime());
					return false;
				}});
		}
		
		return bundleRepository;
	}
}
