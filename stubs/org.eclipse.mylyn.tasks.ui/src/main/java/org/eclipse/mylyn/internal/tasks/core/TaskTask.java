/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.internal.tasks.core;

import org.eclipse.mylyn.tasks.core.ITask;

/** A task of a repository; a new task has no id until it is submitted. */
public class TaskTask implements ITask {

	private final String connectorKind;

	private final String repositoryUrl;

	private String taskId;

	public TaskTask(String connectorKind, String repositoryUrl, String taskId) {
		this.connectorKind = connectorKind;
		this.repositoryUrl = repositoryUrl;
		this.taskId = taskId;
	}

	public String getConnectorKind() {
		return connectorKind;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getHandleIdentifier() {
		return repositoryUrl + "-" + taskId;
	}

	public String getSummary() {
		return taskId != null ? taskId : "New Task";
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

}
