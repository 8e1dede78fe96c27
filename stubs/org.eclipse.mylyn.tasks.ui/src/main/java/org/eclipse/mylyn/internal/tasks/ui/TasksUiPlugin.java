/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.internal.tasks.ui;

import org.eclipse.mylyn.internal.tasks.core.TaskList;

public class TasksUiPlugin {

	private static final TaskList TASK_LIST = new TaskList();

	public static TaskList getTaskList() {
		return TASK_LIST;
	}

}
