/*
 * Edits the location of the task model's runtime working copy from a text field and shows the
 * runtime's validation result as the page message. createComposite() must run first, because it
 * stores the wizard handle that validate() writes to; after that, enter() and every edit validate
 * again.
 */
package com.velrerix.sts.internal.server.tc.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

/**
 * tc Server 2.0 page of a runtime wizard: the installation directory becomes the location of the
 * task model's runtime; the page is complete once the runtime validates.
 */
public class TcServer20WizardFragment extends WizardFragment {

	/**
	 * Set by createComposite(); validate() needs it.
	 */
	private IWizardHandle handle;

	@Override
	public boolean hasComposite() {
		return true;
	}

	@Override
	public Composite createComposite(Composite parent, IWizardHandle wizard) {
		handle = wizard;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("tc Server Installation Directory:");
		final Text location = new Text(composite, SWT.BORDER);
		location.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		location.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every keystroke replaces the working copy's location, so validation always sees
				// the text as typed; an empty field gives an empty path.
				getRuntime().setLocation(new Path(location.getText()));
				validate();
			}
		});
		return composite;
	}

	@Override
	public void enter() {
		validate();
	}

	@Override
	public boolean isComplete() {
		// Needs an OK status, so a warning also keeps the page incomplete.
		return getRuntime().validate(null).isOK();
	}

	private void validate() {
		IStatus status = getRuntime().validate(null);
		// An OK status clears the message; any other status has its message shown as an error,
		// even when its severity is only a warning or info.
		handle.setMessage(status.isOK() ? null : status.getMessage(), status.isOK() ? IMessageProvider.NONE : IMessageProvider.ERROR);
		// Makes the wizard read isComplete() again and update its buttons.
		handle.update();
	}

	private IRuntimeWorkingCopy getRuntime() {
		return (IRuntimeWorkingCopy) getTaskModel().getObject(TaskModel.TASK_RUNTIME);
	}
}
