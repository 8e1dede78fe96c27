/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;

/** The working copy of a task's data that an editor page changes. */
public class TaskDataModel {

	private final ITask task;

	private final TaskData taskData;

	private final Runnable changeListener;

	private boolean dirty;

	public TaskDataModel(ITask task, TaskData taskData, Runnable changeListener) {
		this.task = task;
		this.taskData = taskData;
		this.changeListener = changeListener;
	}

	public ITask getTask() {
		return task;
	}

	public TaskData getTaskData() {
		return taskData;
	}

	public void attributeChanged(TaskAttribute attribute) {
		dirty = true;
		changeListener.run();
	}

	public boolean isDirty() {
		return dirty;
	}

	void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

}
