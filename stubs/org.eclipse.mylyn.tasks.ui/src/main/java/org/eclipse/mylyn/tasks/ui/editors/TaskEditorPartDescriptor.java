/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.ui.editors;

/** Creates a part of a task editor page; the stand-in lays the parts out in the order of their descriptors. */
public abstract class TaskEditorPartDescriptor {

	public TaskEditorPartDescriptor(String id) {
	}

	public abstract AbstractTaskEditorPart createPart();

	public TaskEditorPartDescriptor setPath(String path) {
		return this;
	}

}
