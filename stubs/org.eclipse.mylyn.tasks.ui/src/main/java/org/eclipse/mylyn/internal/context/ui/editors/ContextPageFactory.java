/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.internal.context.ui.editors;

import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPageFactory;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.forms.editor.IFormPage;

/** Adds the Context page to the task editor. */
public class ContextPageFactory extends AbstractTaskEditorPageFactory {

	public boolean canCreatePageFor(TaskEditorInput input) {
		return true;
	}

	public IFormPage createPage(TaskEditor parentEditor) {
		return new ContextEditorFormPage(parentEditor, "org.eclipse.mylyn.context.ui.editor.context", "Context");
	}

	public Image getPageImage() {
		return null;
	}

	public String getPageText() {
		return "Context";
	}

	@Override
	public int getPriority() {
		return 10;
	}

}
