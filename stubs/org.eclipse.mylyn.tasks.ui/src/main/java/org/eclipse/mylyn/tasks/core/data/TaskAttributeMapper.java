/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.core.data;

import java.util.ArrayList;
import java.util.List;

/** Maps the common attribute ids one to one; connectors with other keys override it. */
public class TaskAttributeMapper {

	public String mapToRepositoryKey(TaskAttribute parent, String key) {
		return key;
	}

	public String getValueLabel(TaskAttribute attribute) {
		return attribute.getValue();
	}

	public List<TaskAttribute> getAttributesByType(TaskData taskData, String type) {
		List<TaskAttribute> result = new ArrayList<TaskAttribute>();
		for (TaskAttribute attribute : taskData.getRoot().getAttributes()) {
			if (type.equals(attribute.getType())) {
				result.add(attribute);
			}
		}
		return result;
	}

	public TaskOperation getTaskOperation(TaskAttribute attribute) {
		return new TaskOperation(attribute.getValue(), attribute.getLabel());
	}

	public void setTaskOperation(TaskAttribute attribute, TaskOperation operation) {
		attribute.setValue(operation.getOperationId());
		attribute.setLabel(operation.getLabel());
	}

}
