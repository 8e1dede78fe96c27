/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.internal.context.ui.editors;

import org.eclipse.mylyn.context.core.ContextCore;
import org.eclipse.mylyn.context.core.IInteractionContext;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

/** Lists the interesting elements of the context of the input's task. */
public class ContextEditorFormPage extends FormPage {

	public ContextEditorFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		managedForm.getForm().setText("Task Context");
		managedForm.getForm().getBody().setLayout(new GridLayout(1, false));
		IInteractionContext context = ContextCore.getContextManager()
				.getContext(((TaskEditorInput) getEditorInput()).getTask().getHandleIdentifier());
		for (String element : context.getInteresting()) {
			managedForm.getToolkit().createLabel(managedForm.getForm().getBody(), element, SWT.NONE);
		}
	}

}
