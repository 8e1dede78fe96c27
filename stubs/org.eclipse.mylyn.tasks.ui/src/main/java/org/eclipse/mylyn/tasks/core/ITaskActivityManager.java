/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.tasks.core;

public interface ITaskActivityManager {

	ITask getActiveTask();

	void activateTask(ITask task);

	void deactivateActiveTask();

}
