/*
 * A task editor part that shows fixed text as a wrapping label in a one-column composite.
 */
package com.velrerix.sts.internal.ide.ui.editors;

import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A part that explains the page it heads.
 */
public class HeaderPart extends AbstractTaskEditorPart {

	private final String text;

	public HeaderPart(String text) {
		this.text = text;
	}

	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		Composite composite = toolkit.createComposite(parent);
		composite.setLayout(new GridLayout(1, false));
		toolkit.createLabel(composite, text, SWT.WRAP);
		// Registers the composite as this part's control, so the task editor can lay it out.
		setControl(composite);
	}

}
