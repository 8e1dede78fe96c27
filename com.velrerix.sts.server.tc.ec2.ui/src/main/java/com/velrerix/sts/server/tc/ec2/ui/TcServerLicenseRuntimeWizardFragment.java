/*
 * A runtime wizard page that shows the task model's "license" entry in a read-only text area above
 * a checkbox. Ticking or unticking the box records the choice and asks the wizard to check
 * completion again.
 */
package com.velrerix.sts.server.tc.ec2.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

/**
 * Licence page of a runtime wizard: shows the task model's "license" text. The page, and so the
 * wizard, is complete only while the licence is accepted.
 */
public class TcServerLicenseRuntimeWizardFragment extends WizardFragment {

	/**
	 * Starts false, so the page is incomplete until the user ticks the box; unticking it makes the
	 * page incomplete again.
	 */
	private boolean accepted;

	@Override
	public boolean hasComposite() {
		return true;
	}

	@Override
	public Composite createComposite(Composite parent, final IWizardHandle handle) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		Text text = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		// Caps the area's preferred height, so a long licence scrolls instead of stretching the
		// page.
		data.heightHint = 200;
		text.setLayoutData(data);
		// Any object under this key is shown through toString(); a missing entry gives an empty
		// area.
		Object license = getTaskModel().getObject("license");
		text.setText(license == null ? "" : license.toString());
		final Button accept = new Button(composite, SWT.CHECK);
		accept.setText("I accept the terms of the license agreement");
		accept.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				accepted = accept.getSelection();
				// update() makes the wizard query isComplete() again and refresh its buttons.
				handle.update();
			}
		});
		return composite;
	}

	@Override
	public boolean isComplete() {
		return accepted;
	}
}
