/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.mylyn.context.core.ContextCore;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.ITaskActivityManager;

public class TasksUi {

	/** Activating a task activates its context; one task is active at a time. */
	private static final ITaskActivityManager ACTIVITY_MANAGER = new ITaskActivityManager() {

		private ITask activeTask;

		public ITask getActiveTask() {
			return activeTask;
		}

		public void activateTask(ITask task) {
			deactivateActiveTask();
			activeTask = task;
			ContextCore.getContextManager().activateContext(task.getHandleIdentifier());
		}

		public void deactivateActiveTask() {
			if (activeTask != null) {
				ContextCore.getContextManager().deactivateContext(activeTask.getHandleIdentifier());
				activeTask = null;
			}
		}
	};

	public static ITaskActivityManager getTaskActivityManager() {
		return ACTIVITY_MANAGER;
	}

}
