/*
 * Form editor for a tutorial.xml file. init accepts only a FileEditorInput named tutorial.xml and
 * reads TutorialData from the file's folder. If a step id was recorded by TutorialAction for a
 * tutorial in that same folder, init switches to that tutorial's data and looks up the cheat sheet
 * item for the step. addPages adds an overview page, plus a context page only while a task is
 * active. doSave has the overview page save, writes the tutorial data, then refreshes the matching
 * workspace files.
 */
package com.velrerix.sts.internal.authoring.tutorial.editor;

import com.velrerix.sts.core.StatusHandler;
import com.velrerix.sts.internal.ide.help.tutorial.CheatSheetData;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialAction;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialManager;
import com.velrerix.sts.ui.UiStatusHandler;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.mylyn.internal.context.ui.editors.ContextEditorFormPage;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.part.FileEditorInput;

@SuppressWarnings("restriction")
public class TutorialEditor extends FormEditor {

	public static final String ID_EDITOR = "com.velrerix.sts.authoring.tutorial.editor";
	
	private OverviewFormPage overviewPage;
	private ContextEditorFormPage contextPage;
	
	private TutorialData tutorialData;
	
	private CheatSheetData.CheatSheetItem item;
	
	public TutorialEditor() {}
	
	@Override
	protected void addPages() {
		overviewPage = new OverviewFormPage(this);
		final ITask task = TasksUi.getTaskActivityManager().getActiveTask();
		if (task != null) {
			// The editor's own input is a file, so this page's input is replaced with a
			// TaskEditorInput for the task that was active when the pages were created.
			contextPage = new ContextEditorFormPage(this, "context", "Context") {
				@Override
				public IEditorInput getEditorInput() {
					return new TaskEditorInput(task, false);
				}};
		}
		try {
			addPage(overviewPage);
			// contextPage stays null when no task was active, so only the overview page is added
			// then.
			if (contextPage!= null) {
				addPage(contextPage);
			}
		} catch (PartInitException e) {
			UiStatusHandler.logAndDisplay(new Status(IStatus.ERROR, "com.velrerix.sts.ide.authoring", "Creating editor pages has failes", e));
		}
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		// The overview page saves first, before the tutorial data is written.
		overviewPage.doSave(monitor);
		try {
			tutorialData.write();
		}
		catch (CoreException e) {
			UiStatusHandler.logAndDisplay(new Status(IStatus.ERROR, "com.velrerix.sts.ide.help", NLS.bind("Saving failed: {0}", e.getMessage()), e));
		}
		// This step runs even if the write failed, so the workspace view still matches the disk.
		try {
			URI uri = tutorialData.getFile().toURI();
			// A location can map to several workspace files, for example through linked folders,
			// or to none; each match is refreshed.
			IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(uri);
			for (IFile file : files) {
				file.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		}
		catch (CoreException e) {
			UiStatusHandler.logAndDisplay(new Status(IStatus.ERROR, "com.velrerix.sts.ide.help", "Refresh failed", e));
		}
		// Notifies listeners so the dirty marker is recomputed after saving.
		editorDirtyStateChanged();
	}
	
	@Override
	public void doSaveAs() {
	}
	
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public IFile getCheatSheetFile() {
		// The cast relies on init having accepted only a FileEditorInput; the cheat sheet is the
		// sibling cheatsheet.xml of tutorial.xml.
		return ((FileEditorInput) getEditorInput()).getFile().getParent().getFile(new Path("cheatsheet.xml"));
	}
	
	public TutorialData getTutorialData() {
		return tutorialData;
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (! (input instanceof FileEditorInput)) {
			throw new PartInitException("Invalid input class, expected FileEditorInput: \"" + input.getClass() + "\"");
		}
		FileEditorInput fileInput = (FileEditorInput) input;
		if (!"tutorial.xml".equals(fileInput.getFile().getName())) {
			throw new PartInitException("Invalid file name \"" + fileInput.getFile().getName() + "\", expected \"" + "tutorial.xml" + "\"");
		}
		// TutorialData is built from the folder that holds tutorial.xml, not from the file itself.
		tutorialData = new TutorialData(fileInput.getPath().toFile().getParentFile());
		try {
			tutorialData.read();
		} catch (CoreException e) {
			throw new PartInitException("Could not read file: " + e.getMessage(), e);
		}
		// take over data and current step of the tutorial that was last run, if it is this one
		TutorialManager tutorial = TutorialAction.lastTutorial;
		String stepId = TutorialAction.lastCommand;
		item = null;
		// Tutorials are matched by folder: the last tutorial's cheat sheet must share the parent
		// folder of this tutorial.xml.
		if (stepId != null && tutorial.getCheatSheetFile().getParent().equals(fileInput.getFile().getParent())) {
			try {
				// If this fails, the error is logged and the data read from disk above stays in
				// use.
				tutorialData = tutorial.getTutorialData();
			} catch (CoreException e) {
				StatusHandler.log(e.getStatus());
			}
			try {
				CheatSheetData cheatSheetData = tutorial.getCheatSheetData();
				item = cheatSheetData.getItem(stepId);
			} catch (CoreException e) {
				StatusHandler.log(e.getStatus());
			}
		}
		
		setPartName(fileInput.getFile().getName());
		// super.init runs only after every check above has passed.
		super.init(site, input);
	}
	
}
