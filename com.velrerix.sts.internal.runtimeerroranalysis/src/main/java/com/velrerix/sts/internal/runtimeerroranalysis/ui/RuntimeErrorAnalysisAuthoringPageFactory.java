/*
 * A Mylyn task editor page factory that adds an "Author" page, with no image, to tasks that
 * RuntimeErrorAnalysis recognises as runtime error analyses.
 */
package com.velrerix.sts.internal.runtimeerroranalysis.ui;

import com.velrerix.sts.internal.runtimeerroranalysis.core.RuntimeErrorAnalysis;

import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPageFactory;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.forms.editor.IFormPage;

public class RuntimeErrorAnalysisAuthoringPageFactory extends AbstractTaskEditorPageFactory {

	public boolean canCreatePageFor(TaskEditorInput input) {
		return RuntimeErrorAnalysis.isRuntimeErrorAnalysis(input.getTask());
	}

	public IFormPage createPage(TaskEditor parentEditor) {
		return new RuntimeErrorAnalysisAuthoringPage(parentEditor);
	}

	@Override
	public String[] getConflictingIds(TaskEditorInput input) {
		return new String[] { 
				"org.eclipse.mylyn.tasks.ui.pageFactory.Planning",
				"org.eclipse.mylyn.context.ui.pageFactory.Context",
				"org.eclipse.mylyn.jira.ui.pageFactory"
		};
	}

	public Image getPageImage() {
		return null;
	}

	public String getPageText() {
		return "Author";
	}

	/**
	 * Priority 1, against the preview factory's 2, sets the relative order of the two analysis
	 * pages in the task editor.
	 */
	public int getPriority() {
		return 1;
	}

}
