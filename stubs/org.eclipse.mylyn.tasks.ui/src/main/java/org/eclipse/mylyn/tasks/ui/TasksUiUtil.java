/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.ui;

import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class TasksUiUtil {

	/** Opens the task editor on the task. */
	public static void openTask(ITask task) {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.openEditor(new TaskEditorInput(task, false), TaskEditor.ID_EDITOR);
		} catch (PartInitException e) {
			StatusManager.getManager().handle(e.getStatus());
		}
	}

	/** Opens the URL in the workbench's web browser. */
	public static void openUrl(String location) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser(null).openURL(new URL(location));
		} catch (Exception e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "org.eclipse.mylyn.tasks.ui", "Cannot open " + location, e));
		}
	}

}
