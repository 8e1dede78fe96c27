/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.statushandlers.StatusManager;

/** Edits a task with the pages of the page factories registered for it. */
public class TaskEditor extends FormEditor {

	public static final String ID_EDITOR = "org.eclipse.mylyn.tasks.ui.editors.task";

	private static final String EXTENSION_POINT = "org.eclipse.mylyn.tasks.ui.editors";

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof TaskEditorInput)) {
			throw new PartInitException("Invalid input: " + input);
		}
		super.init(site, input);
		setPartName(input.getName());
	}

	public TaskEditorInput getTaskEditorInput() {
		return (TaskEditorInput) getEditorInput();
	}

	/**
	 * Adds only the factory pages; Mylyn's task editor also builds a form header with the task's
	 * title and a toolbar of actions.
	 */
	@Override
	protected void addPages() {
		TaskEditorInput input = getTaskEditorInput();
		List<AbstractTaskEditorPageFactory> factories = new ArrayList<AbstractTaskEditorPageFactory>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			try {
				AbstractTaskEditorPageFactory factory = (AbstractTaskEditorPageFactory) element.createExecutableExtension("class");
				factory.setId(element.getAttribute("id"));
				if (factory.canCreatePageFor(input)) {
					factories.add(factory);
				}
			} catch (CoreException e) {
				StatusManager.getManager().handle(e.getStatus());
			}
		}
		Collections.sort(factories, new Comparator<AbstractTaskEditorPageFactory>() {
			public int compare(AbstractTaskEditorPageFactory a, AbstractTaskEditorPageFactory b) {
				return Integer.compare(a.getPriority(), b.getPriority());
			}
		});
		Set<String> conflicting = new HashSet<String>();
		for (AbstractTaskEditorPageFactory factory : factories) {
			conflicting.addAll(Arrays.asList(factory.getConflictingIds(input)));
		}
		for (AbstractTaskEditorPageFactory factory : factories) {
			if (conflicting.contains(factory.getId())) {
				continue;
			}
			try {
				IFormPage page = factory.createPage(this);
				int index = addPage(page);
				setPageText(index, factory.getPageText());
				setPageImage(index, factory.getPageImage());
			} catch (PartInitException e) {
				StatusManager.getManager().handle(e.getStatus());
			}
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		for (Object page : pages) {
			if (page instanceof IFormPage && ((IFormPage) page).isDirty()) {
				((IFormPage) page).doSave(monitor);
			}
		}
		editorDirtyStateChanged();
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

}
