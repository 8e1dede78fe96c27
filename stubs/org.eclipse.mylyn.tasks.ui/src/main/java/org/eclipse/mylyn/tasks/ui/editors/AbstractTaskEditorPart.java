/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** A part of a task editor page; marking it dirty marks its page's form dirty. */
public abstract class AbstractTaskEditorPart extends AbstractFormPart {

	private Control control;

	public abstract void createControl(Composite parent, FormToolkit toolkit);

	public Control getControl() {
		return control;
	}

	protected void setControl(Control control) {
		this.control = control;
	}

}
