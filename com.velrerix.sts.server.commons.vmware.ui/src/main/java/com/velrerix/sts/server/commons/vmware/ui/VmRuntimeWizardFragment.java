package com.velrerix.sts.server.commons.vmware.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

/**
 * The runtime wizard's page for a VM-backed runtime: shows {@link VmRuntimeComposite} for the
 * runtime of the task model; complete while the runtime validates with no error.
 */
public class VmRuntimeWizardFragment extends WizardFragment {

	private VmRuntimeComposite composite;

	@Override
	public boolean hasComposite() {
		return true;
	}

	@Override
	public Composite createComposite(Composite parent, IWizardHandle handle) {
		composite = new VmRuntimeComposite(parent, handle);
		return composite;
	}

	@Override
	public void enter() {
		composite.setRuntime(getRuntime());
	}

	@Override
	public boolean isComplete() {
		return getRuntime().validate(null).getSeverity() != IStatus.ERROR;
	}

	private IRuntimeWorkingCopy getRuntime() {
		return (IRuntimeWorkingCopy) getTaskModel().getObject(TaskModel.TASK_RUNTIME);
	}
}
