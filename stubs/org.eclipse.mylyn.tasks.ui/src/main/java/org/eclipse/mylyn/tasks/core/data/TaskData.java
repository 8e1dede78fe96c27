/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.core.data;

public class TaskData {

	private final TaskAttributeMapper attributeMapper;

	private final String connectorKind;

	private final String repositoryUrl;

	private String taskId;

	private final TaskAttribute root = new TaskAttribute(this);

	public TaskData(TaskAttributeMapper attributeMapper, String connectorKind, String repositoryUrl, String taskId) {
		this.attributeMapper = attributeMapper;
		this.connectorKind = connectorKind;
		this.repositoryUrl = repositoryUrl;
		this.taskId = taskId;
	}

	public TaskAttributeMapper getAttributeMapper() {
		return attributeMapper;
	}

	public String getConnectorKind() {
		return connectorKind;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public TaskAttribute getRoot() {
		return root;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/** A task that was never submitted to its repository. */
	public boolean isNew() {
		return taskId == null;
	}

}
