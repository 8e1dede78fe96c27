/*
 * Saves the active task context of the task manager into a zip file beside the tutorial data and
 * records that file on the current tutorial step. run needs an active context and a current
 * tutorial. It then finds or creates the step and its file, copies the context there with a busy
 * cursor, writes the tutorial data and fires a step activation so views refresh. init must be
 * called first, because run uses the window it stores for dialogs.
 */
package com.velrerix.sts.internal.authoring.tutorial;

import com.velrerix.sts.core.FileUtil;
import com.velrerix.sts.core.Policy;
import com.velrerix.sts.internal.authoring.AuthoringImages;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialAction;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialManager;
import com.velrerix.sts.ui.ICoreRunnable;
import com.velrerix.sts.ui.UiStatusHandler;
import com.velrerix.sts.ui.UiUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.mylyn.context.core.ContextCore;
import org.eclipse.mylyn.context.core.IInteractionContext;
import org.eclipse.mylyn.internal.context.core.ContextCorePlugin;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

@SuppressWarnings("restriction")
public class CaptureContextAction extends Action implements IViewActionDelegate {

	private IWorkbenchWindow window;
	private IStatusLineManager statusLineManager;

	public CaptureContextAction() {
		setText("Capture Context");
		setImageDescriptor(AuthoringImages.CAPTURE_CONTEXT);
		setToolTipText("Associates the current task context with the activate tutorial step");
	}

	public void dispose() {
		// Nothing to do
	}

	/**
	 * Finds the step for the command, adding a new one to the data if absent, and reuses its
	 * context file when the data resolves the stored name.
	 */
	private File getContextFile(final TutorialData data, final String command, String contextMode) throws CoreException {
		TutorialData.TutorialStep step = data.getStep(command);

		if (step == null) {
			step = new TutorialData.TutorialStep(command);
			data.addStep(step);
		}
		
		File file = null;
		if (step.getContextFileName() != null) {
			file = data.getFile(step.getContextFileName());
		}

		if (file == null) {
			try {
				// A new file gets a unique name such as context123.zip in the tutorial's
				// directory, so steps never share a file.
				file = File.createTempFile("context", ".zip", data.getPath());
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.ide.authoring", "Could not create context file"));
			}
		}
		
		// The default mode is applied only when the step has none, so a mode the author already
		// chose survives a recapture.
		if (step.getContextMode() == null) {
			step.setContextMode(contextMode);
		}
		// Records the name, which is persisted only when the caller writes the data afterwards.
		step.setContextFileName(file.getName());

		return file;
	}

	/**
	 * Both values come from the view site; the status line may be absent, which run checks before
	 * use.
	 */
	public void init(IViewPart view) {
		window = view.getViewSite().getWorkbenchWindow();
		statusLineManager = view.getViewSite().getActionBars().getStatusLineManager();
	}

	public void run() {
		run(this);
	}

	public void run(IAction action) {
		IInteractionContext context = ContextCore.getContextManager().getActiveContext();
		if (context == null) {
			MessageDialog.openInformation(window.getShell(), action.getText(), "Could not capture context. Please activate a task.");
			return;
		}
		TutorialManager tutorial = TutorialAction.lastTutorial;
		String command = TutorialAction.lastCommand;
		if (tutorial == null) {
			MessageDialog.openInformation(window.getShell(), action.getText(), "Could not capture context. Please activate a tutorial step.");
			return;
		}
		
		try {
			TutorialData data = tutorial.getTutorialData();
			// Passes "replace" as the default mode for steps that have none yet.
			File file = getContextFile(data, command, "replace");
			saveContext(context, file);
			data.write();
		} catch (CoreException e) {
			UiStatusHandler.logAndDisplay(e.getStatus());
			return;
		}

		if (statusLineManager != null)
			statusLineManager.setMessage("The context was captured");
		new TutorialAction().fireStepActivated(null);
	}
	
	/**
	 * Saves the context to the task context store first so the stored file is current, then copies
	 * it; progress is split 40 for the save and 60 for the copy, out of 100.
	 */
	private void saveContext(final IInteractionContext context, final File targetFile) throws CoreException {
		ICoreRunnable runner = new ICoreRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				try {
					monitor.beginTask("Saving context", 100);
					Policy.checkCancelled(monitor);
					// flush the context to the store, then copy the stored file to the target
					ContextCorePlugin.getContextStore().saveContext(context);
					monitor.worked(40);

					File sourceFile = ContextCorePlugin.getContextStore().getFileForContext(context.getHandleIdentifier());
					FileUtil.copyFile(sourceFile, targetFile, new SubProgressMonitor(monitor, 60));
				} finally {
					monitor.done();
				}
			}
		};
		UiUtil.busyCursorWhile(runner);
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
