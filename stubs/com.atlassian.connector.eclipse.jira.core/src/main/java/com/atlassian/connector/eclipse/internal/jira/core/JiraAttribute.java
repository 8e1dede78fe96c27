/*
 * Stand-in for the JIRA connector of Mylyn (not served by any registry): the JIRA attributes the
 * project reads, keyed by the ids that the task data of a JIRA task holds them under.
 */
package com.atlassian.connector.eclipse.internal.jira.core;

import org.eclipse.mylyn.tasks.core.data.TaskAttribute;

public enum JiraAttribute {

	DESCRIPTION(TaskAttribute.DESCRIPTION);

	private final String id;

	private JiraAttribute(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

}
