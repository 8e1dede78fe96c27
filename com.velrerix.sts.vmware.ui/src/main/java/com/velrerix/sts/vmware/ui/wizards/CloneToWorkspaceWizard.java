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

public class CloneToWorkspaceWizard extends Wizard {

	private CloneToWorkspaceWizardPage page;
	private final LabManagerClient client;
	private Configuration config;
	private String errorMsg;

	public CloneToWorkspaceWizard(Configuration config, LabManagerClient client) {
		this.config = config;
		this.client = client;
		setNeedsProgressMonitor(true);
		setWindowTitle("Clone Configuration To Workspace");
	}

	public void addPages() {
		page = new CloneToWorkspaceWizardPage();
		addPage(page);
	}

	public Configuration getConfiguration() {
		return config;
	}

	public String getErrorMessage() {
		return errorMsg;
	}

	/**
	 * Runs the clone forked and cancelable in the wizard's progress dialog. Returns true, closing
	 * the wizard, unless the client threw an exception, whose message is then shown. A
	 * cancelled run leaves config unchanged and still returns true.
	 */
	public boolean performFinish() {
		try {
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// Cleared first so a message from an earlier failed attempt is not
						// reported again.
						errorMsg = null;
						// config is replaced by the configuration the client returns, so
						// getConfiguration yields the clone afterwards.
						config = client.cloneToWorkspace(config, page.getConfigurationName(), monitor);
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

			errorMsg = null;
		}

		if (errorMsg != null) {
			MessageDialog.openError(getShell(), "Failed to clone configuration to workspace", errorMsg);
		}

		if (errorMsg == null) {
			return true;
		}

		return false;
	}

}
