/*
 * Collects the name for the cloned configuration through one text field. Each edit stores the text
 * in name and recomputes page completion, and CloneToWorkspaceWizard reads the name through
 * getConfigurationName when it runs the clone.
 */
package com.velrerix.sts.vmware.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CloneToWorkspaceWizardPage extends WizardPage {

	private String name;

	public CloneToWorkspaceWizardPage() {
		super("Clone Configuration to Workspace");
		setTitle("Configuration");
		setMessage("Specify name of the new configuration");
		// Starts incomplete, so Finish stays disabled until the modify listener sees non-empty
		// text.
		setPageComplete(false);
	}

	/**
	 * Used as the completeness test: only non-null, non-empty text passes, and whitespace still
	 * counts, so " " (length 1) returns true.
	 */
	public boolean canFlipToNextPage() {
		if (name != null && name.length() > 0) {
			return true;
		}
		return false;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2,false));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Name:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		final Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The name stays null until the first edit, and becomes "" if the field is
				// cleared.
				name = text.getText();
				setPageComplete(canFlipToNextPage());
			}
		});

		setControl(composite);
	}

	public String getConfigurationName() {
		return name;
	}

}
