/*
 * Stand-in for WTP server UI (not served by any registry): only the members that the project
 * calls.
 */
package org.eclipse.wst.server.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.TaskModel;

/**
 * One step of a server or runtime wizard, registered for runtime types with the extension point
 * org.eclipse.wst.server.ui.wizardFragments. The wizard shares its task model with the fragment,
 * creates the composite, and calls enter() when the step is shown. The steps that follow a fragment
 * are its child fragments; the wizard finishes only when every fragment is complete.
 */
public abstract class WizardFragment {

	private TaskModel taskModel;

	private List<WizardFragment> children;

	public boolean hasComposite() {
		return false;
	}

	public Composite createComposite(Composite parent, IWizardHandle handle) {
		return null;
	}

	public void enter() {
	}

	public boolean isComplete() {
		return true;
	}

	/** The fragments that follow this one, made by createChildFragments on the first call. */
	public List<WizardFragment> getChildFragments() {
		if (children == null) {
			children = new ArrayList<WizardFragment>();
			createChildFragments(children);
		}
		return children;
	}

	protected void createChildFragments(List<WizardFragment> list) {
	}

	public TaskModel getTaskModel() {
		return taskModel;
	}

	public void setTaskModel(TaskModel taskModel) {
		this.taskModel = taskModel;
	}
}
