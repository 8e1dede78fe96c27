/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.internal.tasks.core;

import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;

public class TaskList {

	/** Closes the open editors of the task, whose contents changed; opening it again shows the change. */
	public void notifyElementChanged(ITask task) {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IEditorReference reference : window.getActivePage().getEditorReferences()) {
				try {
					if (TaskEditor.ID_EDITOR.equals(reference.getId()) && reference.getEditorInput() instanceof TaskEditorInput
							&& ((TaskEditorInput) reference.getEditorInput()).getTask() == task) {
						window.getActivePage().closeEditors(new IEditorReference[] { reference }, false);
					}
				} catch (PartInitException e) {
					// an editor that cannot be restored shows nothing of the task
				}
			}
		}
	}

}
