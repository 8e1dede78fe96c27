/*
 * A Mylyn task editor page factory that adds a "Preview" page, with no image, to runtime error
 * analysis tasks, alongside the authoring factory's "Author" page. Its priority of 2 differs from
 * that factory's 1, and unlike that factory it declares no conflicting page ids.
 */
package com.velrerix.sts.internal.runtimeerroranalysis.ui;

import com.velrerix.sts.internal.runtimeerroranalysis.core.RuntimeErrorAnalysis;

import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPageFactory;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.forms.editor.IFormPage;

public class RuntimeErrorAnalysisPreviewPageFactory extends AbstractTaskEditorPageFactory {

	public boolean canCreatePageFor(TaskEditorInput input) {
		return RuntimeErrorAnalysis.isRuntimeErrorAnalysis(input.getTask());
	}

	public IFormPage createPage(TaskEditor parentEditor) {
		return new RuntimeErrorAnalysisPreviewPage(parentEditor);
	}

	public Image getPageImage() {
		return null;
	}

	public String getPageText() {
		return "Preview";
	}

	public int getPriority() {
		return 2;
	}

}
