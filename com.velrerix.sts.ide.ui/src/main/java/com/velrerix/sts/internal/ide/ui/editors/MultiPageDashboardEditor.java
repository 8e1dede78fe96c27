/*
 * Builds the dashboard from the extension registry. Each element at the extension point with this
 * editor's id is created from its class attribute and added as a page, unless that page declines
 * through IEnabledDashboardPart. The dashboard holds nothing to save.
 */
package com.velrerix.sts.internal.ide.ui.editors;

import com.velrerix.sts.ide.ui.IEnabledDashboardPart;
import com.velrerix.sts.internal.ide.ui.IdeUiPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * The dashboard: one page for each page registered at the extension point
 * com.velrerix.sts.ide.ui.dashboard that wants to be added.
 */
public class MultiPageDashboardEditor extends FormEditor {

	public static final String EDITOR_ID = "com.velrerix.sts.ide.ui.dashboard";

	@Override
	protected void addPages() {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EDITOR_ID)) {
			try {
				IFormPage page = (IFormPage) element.createExecutableExtension("class");
				// A page that does not implement IEnabledDashboardPart is always added. A page
				// that implements it is added only when shouldAdd returns true.
				if (!(page instanceof IEnabledDashboardPart) || ((IEnabledDashboardPart) page).shouldAdd()) {
					// The page is told its editor before it is added.
					page.initialize(this);
					addPage(page);
				}
			} catch (CoreException e) {
				// A page that fails to be created is logged and skipped, and the remaining
				// elements are still processed.
				IdeUiPlugin.log(e.getStatus());
			}
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Always clean, so closing the dashboard never asks to save.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

}
