/*
 * Stand-in for WTP server UI (not served by any registry): only the members that the project
 * calls.
 */
package org.eclipse.wst.server.ui.wizard;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.TaskModel;

/**
 * One step of a server or runtime wizard, registered for runtime types with the extension point
 * org.eclipse.wst.server.ui.wizardFragments. The wizard shares its task model with the fragment,
 * creates the composite, and calls enter() when the step is shown.
 */
public abstract class WizardFragment {

	private TaskModel taskModel;

	public boolean hasComposite() {
		return false;
	}

	public Composite createComposite(Composite parent, IWizardHandle handle) {
		return null;
	}

	public void enter() {
	}

	public TaskModel getTaskModel() {
		return taskModel;
	}

	public void setTaskModel(TaskModel taskModel) {
		this.taskModel = taskModel;
	}
}
