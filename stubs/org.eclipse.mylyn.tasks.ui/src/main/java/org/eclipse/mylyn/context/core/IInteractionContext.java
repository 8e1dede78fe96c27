/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.context.core;

import java.util.List;

/** The elements a task's work touched, identified by the task's handle. */
public interface IInteractionContext {

	String getHandleIdentifier();

	List<String> getInteresting();

}
