package com.velrerix.sts.vmware.ui.wizards;

import com.velrerix.sts.vmware.core.LabManagerClient;
import com.vmware.labmanager.Configuration;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

public class DeployWizard extends Wizard {

	private DeployWizardPage page;
	private Configuration config;
	private final LabManagerClient client;
	private String errorMsg;

	public DeployWizard(Configuration config, LabManagerClient client) {
		this.config = config;
		this.client = client;
		setNeedsProgressMonitor(true);
		setWindowTitle("Deploy Configuration");
	}

	public void addPages() {
		page = new DeployWizardPage();
		addPage(page);
	}

	public Configuration getConfiguration() {
		return config;
	}

	public String getErrorMessage() {
		return errorMsg;
	}

	/**
	 * Deploys forked and cancelable in the wizard's progress dialog. Returns false only after an
	 * exception from the client, whose message is shown. A cancelled run keeps the old config and still
	 * returns true.
	 */
	public boolean performFinish() {
		try {
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// Reset so a failure from an earlier attempt does not block a later
						// success.
						errorMsg = null;
						// The fence mode comes from an int field, not a widget, so reading it on
						// the worker thread is allowed. config becomes the deployed result.
						config = client.deploy(config, monitor, page.getFenceMode());
					} catch (OperationCanceledException e) {
						// nothing to do
					} catch (CoreException e) {
						errorMsg = e.getMessage();
					}
				}
			});
		} catch (InvocationTargetException e) {
			errorMsg = e.getCause().toString();
		} catch (InterruptedException e) {
			// nothing to do
		}

		if (errorMsg != null) {
			MessageDialog.openError(getShell(), "Failed to Deploy Configuration", errorMsg);
		}

		if (errorMsg == null) {
			return true;
		}

		return false;
	}

}
