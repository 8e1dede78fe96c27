/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.internal.tasks.core;

import org.eclipse.mylyn.tasks.core.ITask;

/** A task kept in the workspace only. */
public class LocalTask implements ITask {

	public static final String CONNECTOR_KIND = "local";

	private final String taskId;

	private final String summary;

	public LocalTask(String taskId, String summary) {
		this.taskId = taskId;
		this.summary = summary;
	}

	public String getConnectorKind() {
		return CONNECTOR_KIND;
	}

	public String getRepositoryUrl() {
		return CONNECTOR_KIND;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getHandleIdentifier() {
		return CONNECTOR_KIND + "-" + taskId;
	}

	public String getSummary() {
		return summary;
	}

}
