/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.core.data;

public class TaskOperation {

	private final String operationId;

	private final String label;

	public TaskOperation(String operationId, String label) {
		this.operationId = operationId;
		this.label = label;
	}

	public String getOperationId() {
		return operationId;
	}

	public String getLabel() {
		return label;
	}

}
