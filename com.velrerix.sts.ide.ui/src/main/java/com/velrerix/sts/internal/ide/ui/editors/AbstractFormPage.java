package com.velrerix.sts.internal.ide.ui.editors;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * A form page that keeps its form, toolkit and editor toolkit for the subclass's content.
 */
public abstract class AbstractFormPage extends FormPage {

	protected FormToolkit toolkit;

	protected ScrolledForm form;

	protected EditorToolkit editorToolkit;

	public AbstractFormPage(String id, String title) {
		super(id, title);
	}

	public AbstractFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	/**
	 * Keeps the managed form's toolkit and form, and titles the form unless title is null.
	 */
	protected void init(IManagedForm managedForm, String title) {
		toolkit = managedForm.getToolkit();
		form = managedForm.getForm();
		if (title != null) {
			form.setText(title);
		}
		toolkit.decorateFormHeading(form.getForm());
		editorToolkit = new EditorToolkit(toolkit, getEditorSite());
	}

}
