/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.core.data;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaskAttribute {

	public static final String DESCRIPTION = "task.common.description";

	public static final String OPERATION = "task.common.operation";

	public static final String STATUS = "task.common.status";

	public static final String SUMMARY = "task.common.summary";

	public static final String TYPE_OPERATION = "operation";

	private final TaskData taskData;

	private final String id;

	private final Map<String, TaskAttribute> attributes = new LinkedHashMap<String, TaskAttribute>();

	/**
	 * Holds a single value, unlike Mylyn's TaskAttribute, which keeps a list of values and whose
	 * getValue reads the first of them.
	 */
	private String value = "";

	private String type;

	private String label;

	TaskAttribute(TaskData taskData) {
		this.taskData = taskData;
		this.id = "root";
	}

	public TaskAttribute(TaskAttribute parent, String id) {
		this.taskData = parent.taskData;
		this.id = id;
		parent.attributes.put(id, this);
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Takes null without a check, unlike Mylyn, which asserts that the value is not null.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public TaskAttribute getAttribute(String attributeId) {
		return attributes.get(attributeId);
	}

	public Collection<TaskAttribute> getAttributes() {
		return Collections.unmodifiableCollection(attributes.values());
	}

	/** The attribute that the connector's mapper maps the common id to. */
	public TaskAttribute getMappedAttribute(String commonId) {
		return getAttribute(taskData.getAttributeMapper().mapToRepositoryKey(this, commonId));
	}

}
