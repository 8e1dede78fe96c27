/*
 * Captures the editors open in the active workbench page and stores them, as gzip-compressed XML,
 * in a file beside the tutorial data, recording that file on the current tutorial step. run needs
 * a current tutorial; it finds or creates the step and its file, writes the editor state under a
 * busy cursor, writes the tutorial data and fires a step activation so views refresh. init must be
 * called first, because run uses the window it stores for dialogs.
 */
package com.velrerix.sts.internal.authoring.tutorial;

import com.velrerix.sts.core.Policy;
import com.velrerix.sts.internal.authoring.AuthoringImages;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialAction;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialManager;
import com.velrerix.sts.ui.ICoreRunnable;
import com.velrerix.sts.ui.UiStatusHandler;
import com.velrerix.sts.ui.UiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;

@SuppressWarnings("restriction")
public class CaptureEditorsAction extends Action implements IViewActionDelegate {

	/**
	 * Root element name of the XML memento that holds the editor list.
	 */
	private static final String KEY_CONTEXT_EDITORS = "ContextOpenEditors"; //$NON-NLS-1$
	private IWorkbenchWindow window;

	public CaptureEditorsAction() {
		setText("Capture Editors");
		setImageDescriptor(AuthoringImages.CAPTURE_EDITORS);
		setToolTipText("Associates the open editors with the activate tutorial step");
	}

	public void dispose() {
		// Nothing to do
	}

	/**
	 * Fills a memento with the open editors, then writes it through a GZIP stream to the file.
	 */
	private void doSaveEditors(final File file) throws CoreException {
		final XMLMemento memento = XMLMemento.createWriteRoot(KEY_CONTEXT_EDITORS);
		
		// the editor state has to be read on the UI thread
		Display.getDefault().syncExec(new Runnable() {
			@SuppressWarnings("restriction")
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				TutorialAction.saveEditors(page, memento);
			}
		});
		
		try {
			OutputStreamWriter out = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)));
			try {
				memento.save(out);
			} finally {
				// Closing the writer also closes the GZIP stream, which writes the compressed
				// trailer; without it the file would be incomplete.
				out.close();
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.ide.help", "Could not restore editors from " + file, e));
		}	
	}

	/**
	 * Finds or adds the step, then reuses its editor file only if the data resolves the name and
	 * the file still exists on disk; otherwise it creates a new one.
	 */
	private File getEditorsFile(TutorialData data, String command) throws CoreException {
		TutorialData.TutorialStep step = data.getStep(command);

		if (step == null) {
			step = new TutorialData.TutorialStep(command);
			data.addStep(step);
		}
		
		File file = null;
		if (step.getEditorFileName() != null) {
			file = data.getFile(step.getEditorFileName());
		}

		if (file == null || !file.exists()) {
			try {
				// The generated name, for example editor456.gz, is unique within the tutorial
				// directory.
				file = File.createTempFile("editor", ".gz", data.getPath());
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.ide.authoring", "Could not create editor file"));
			}
		}
		
		// Records the possibly new name; it reaches disk only when the caller writes the data.
		step.setEditorFileName(file.getName());

		return file;
	}

	public void init(IViewPart view) {
		window = view.getViewSite().getWorkbenchWindow();
	}

	public void run() {
		run(this);
	}

	public void run(IAction action) {
		TutorialManager tutorial = TutorialAction.lastTutorial;
		String command = TutorialAction.lastCommand;
		if (tutorial == null) {
			MessageDialog.openInformation(window.getShell(), action.getText(), "Could not capture editors. Please activate a tutorial step.");
			return;
		}
		
		// Any failure to get the data, create the file, capture or write is logged and shown in a
		// dialog.
		try {
			TutorialData data = tutorial.getTutorialData();
			File file = getEditorsFile(data, command);
			saveEditors(file);
			data.write();
		} catch (CoreException e) {
			UiStatusHandler.logAndDisplay(e.getStatus());
		}
		
		// Fires the step activation whether or not the capture succeeded, so listeners always
		// re-read the step.
		new TutorialAction().fireStepActivated(null);
	}

	/**
	 * Runs the capture as one 100-tick task with a busy cursor, checking for cancellation before
	 * any work begins.
	 */
	private void saveEditors(final File targetFile) throws OperationCanceledException, CoreException {
		ICoreRunnable runner = new ICoreRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				try {
					monitor.beginTask("Capturing open editors", 100);
					Policy.checkCancelled(monitor);
					doSaveEditors(targetFile);
					monitor.worked(100);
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
