package com.velrerix.sts.ide.help;

import com.velrerix.sts.internal.ide.help.HelpPlugin;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialManager;

import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.mylyn.internal.tasks.core.LocalTask;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;

/**
 * Runs tutorials: cheat sheets of the workspace with their tutorial data.
 */
public class TutorialUtils {

	/**
	 * Makes the workspace cheat sheet at the URL the running tutorial and opens it in the cheat
	 * sheet view of the window; with activateTask, the tutorial's task is activated too.
	 */
	public static void openTutorial(IWorkbenchWindow window, URL url, boolean activateTask) {
		try {
			IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(URIUtil.toURI(url));
			if (files.length == 0) {
				throw new CoreException(new Status(IStatus.ERROR, HelpPlugin.PLUGIN_ID, "No tutorial in the workspace at " + url));
			}
			TutorialManager tutorial = new TutorialManager(files[0]);
			TutorialManager.setActiveTutorial(tutorial);
			new OpenCheatSheetAction(files[0].getFullPath().toString().replace('/', '.'), files[0].getParent().getName(), url).run();
			if (activateTask) {
				TutorialData data = tutorial.getTutorialData();
				TasksUi.getTaskActivityManager().activateTask(new LocalTask(data.getPath().getName(), data.getTask().getSummary()));
			}
		} catch (CoreException e) {
			HelpPlugin.log(e.getStatus());
		} catch (URISyntaxException e) {
			HelpPlugin.log(new Status(IStatus.ERROR, HelpPlugin.PLUGIN_ID, "Invalid tutorial URL " + url, e));
		}
	}

}
