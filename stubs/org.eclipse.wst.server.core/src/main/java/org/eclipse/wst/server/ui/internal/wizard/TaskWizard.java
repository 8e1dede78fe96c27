/*
 * Stand-in for WTP server UI (not served by any registry): only the members that the project
 * calls.
 */
package org.eclipse.wst.server.ui.internal.wizard;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

/**
 * A wizard made of a root fragment and, in order, the child fragments under it, sharing one task
 * model. Each fragment with a composite is a page; the wizard finishes only when every fragment is
 * complete.
 */
public class TaskWizard extends Wizard {

	private final List<WizardFragment> fragments = new ArrayList<WizardFragment>();

	private final TaskModel taskModel;

	/** Finishing saves the task model's runtime. */
	public TaskWizard(String title, WizardFragment rootFragment, TaskModel taskModel) {
		this.taskModel = taskModel;
		setWindowTitle(title);
		setNeedsProgressMonitor(true);
		add(rootFragment, taskModel);
	}

	private void add(WizardFragment fragment, TaskModel taskModel) {
		fragment.setTaskModel(taskModel);
		fragments.add(fragment);
		for (WizardFragment child : fragment.getChildFragments()) {
			add(child, taskModel);
		}
	}

	@Override
	public void addPages() {
		for (WizardFragment fragment : fragments) {
			if (fragment.hasComposite()) {
				addPage(new FragmentPage(fragment));
			}
		}
	}

	@Override
	public boolean canFinish() {
		for (WizardFragment fragment : fragments) {
			if (!fragment.isComplete()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean performFinish() {
		IRuntimeWorkingCopy runtime = (IRuntimeWorkingCopy) taskModel.getObject(TaskModel.TASK_RUNTIME);
		if (runtime != null) {
			runtime.save(true, null);
		}
		return true;
	}

	private static class FragmentPage extends WizardPage implements IWizardHandle {

		private final WizardFragment fragment;

		FragmentPage(WizardFragment fragment) {
			super(fragment.getClass().getName());
			this.fragment = fragment;
		}

		public void createControl(Composite parent) {
			setControl(fragment.createComposite(parent, this));
		}

		@Override
		public boolean isPageComplete() {
			return fragment.isComplete();
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (visible) {
				fragment.enter();
			}
		}

		public void update() {
			getContainer().updateButtons();
			getContainer().updateMessage();
		}

		public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
			getContainer().run(fork, cancelable, runnable);
		}
	}
}
