/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.core;

public interface ITask {

	String getConnectorKind();

	String getRepositoryUrl();

	String getTaskId();

	String getHandleIdentifier();

	String getSummary();

}
