/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.ui;

import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class TasksUiUtil {

	/** Opens the URL in the workbench's web browser. */
	public static void openUrl(String location) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser(null).openURL(new URL(location));
		} catch (Exception e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "org.eclipse.mylyn.tasks.ui", "Cannot open " + location, e));
		}
	}

}
