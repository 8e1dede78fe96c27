/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/** A task and the working copy of its data that the task editor edits. */
public class TaskEditorInput implements IEditorInput {

	private final ITask task;

	private final TaskData taskData;

	public TaskEditorInput(ITask task, TaskData taskData) {
		this.task = task;
		this.taskData = taskData;
	}

	/** Input of a task whose data is not edited, such as a local task. */
	public TaskEditorInput(ITask task, boolean newTask) {
		this(task, (TaskData) null);
	}

	public ITask getTask() {
		return task;
	}

	public TaskData getTaskData() {
		return taskData;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		if (taskData == null) {
			return task.getSummary();
		}
		TaskAttribute summary = taskData.getRoot().getMappedAttribute(TaskAttribute.SUMMARY);
		return summary != null && summary.getValue().length() > 0 ? summary.getValue() : "New Task";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

}
