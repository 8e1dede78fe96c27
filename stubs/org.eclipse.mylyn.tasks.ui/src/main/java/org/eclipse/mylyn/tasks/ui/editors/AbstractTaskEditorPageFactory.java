/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * Contributes a page to the task editor through the extension point
 * org.eclipse.mylyn.tasks.ui.editors; pages are added in the order of their priority.
 */
public abstract class AbstractTaskEditorPageFactory {

	private String id;

	public abstract boolean canCreatePageFor(TaskEditorInput input);

	public abstract IFormPage createPage(TaskEditor parentEditor);

	public abstract Image getPageImage();

	public abstract String getPageText();

	public int getPriority() {
		return 0;
	}

	/** Ids of the factories whose pages this factory's page replaces. */
	public String[] getConflictingIds(TaskEditorInput input) {
		return new String[0];
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
