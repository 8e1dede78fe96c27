/*
 * Lets the user pick one of four fence modes with radio buttons. Each button's listener writes its
 * constant into fenceMode, and DeployWizard reads it through getFenceMode and passes it to
 * client.deploy. The page never calls setPageComplete, so it counts as complete from the start and
 * Finish can deploy with the default mode.
 */
package com.velrerix.sts.vmware.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DeployWizardPage extends WizardPage {

	/**
	 * These codes 1 to 4 are what getFenceMode returns, and DeployWizard passes them unchanged to
	 * client.deploy.
	 */
	private static final int NOT_FENCED = 1;
	private static final int BLOCK_ALL = 2;
	private static final int ALLOW_OUT = 3;
	private static final int ALLOW_IN_OUT = 4;
	/**
	 * The default matches the pre-selected "Not fenced" button, so a user who never clicks still
	 * deploys with NOT_FENCED.
	 */
	private int fenceMode = NOT_FENCED;

	public DeployWizardPage() {
		super("Deploy Configuration");
		setTitle("Deploy Configuration from Workspace");
		setMessage("Specify fence mode for workspace configuration");
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		Button notFenced = new Button(composite, SWT.RADIO);
		notFenced.setText("Not fenced");
		// Setting the selection in code sends no selection event, so fenceMode relies on its field
		// initializer to agree with this default.
		notFenced.setSelection(true);
		notFenced.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fenceMode = NOT_FENCED;
			}
		});

		Button blockAll = new Button(composite, SWT.RADIO);
		blockAll.setText("Fenced - Block traffic in and out");
		blockAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fenceMode = BLOCK_ALL;
			}
		});

		Button allowOut = new Button(composite, SWT.RADIO);
		allowOut.setText("Fenced - Allow traffic out only");
		allowOut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fenceMode = ALLOW_OUT;
			}
		});

		Button allowInOut = new Button(composite, SWT.RADIO);
		allowInOut.setText("Fenced - Allow traffic in and out");
		allowInOut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fenceMode = ALLOW_IN_OUT;
			}
		});

		setControl(composite);
	}

	/**
	 * Returns the mode from the last button whose listener ran, or NOT_FENCED if none was clicked.
	 */
	public int getFenceMode() {
		return fenceMode;
	}

}
