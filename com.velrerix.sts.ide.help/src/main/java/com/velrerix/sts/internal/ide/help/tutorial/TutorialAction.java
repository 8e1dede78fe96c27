/*
 * Runs when a cheat sheet step is activated, and keeps tutorial state in static fields: the step
 * id and tutorial of the last activation, an authoring flag and the registered listeners. run
 * records the step and tutorial, restores the editors captured for the step when the tutorial data
 * names an editors file, and then notifies every listener. saveEditors and restoreEditors work as
 * a pair over a memento with one editor child per editor, each holding id, factoryID and an input
 * child.
 */
package com.velrerix.sts.internal.ide.help.tutorial;

import com.velrerix.sts.internal.ide.help.HelpPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;

/**
 * The action that activating a step of the running tutorial runs, with the step's id as its
 * parameter: it records the step and the tutorial, restores the editors captured for the step and
 * tells the listeners.
 */
public class TutorialAction implements ICheatSheetAction {

	/**
	 * Step id of the most recent activation, set even when no tutorial is active.
	 */
	public static String lastCommand;

	/**
	 * Tutorial that was active at the most recent activation, or null when none was.
	 */
	public static TutorialManager lastTutorial;

	private static boolean authoring;

	private static final ListenerList<TutorialListener> listeners = new ListenerList<TutorialListener>();

	public static boolean isAuthoring() {
		return authoring;
	}

	public static void setAuthoring(boolean authoring) {
		TutorialAction.authoring = authoring;
	}

	public static void addTutorialListener(TutorialListener listener) {
		listeners.add(listener);
	}

	public static void removeTutorialListener(TutorialListener listener) {
		listeners.remove(listener);
	}

	public void run(String[] params, ICheatSheetManager manager) {
		// params must hold at least one element, the step id.
		lastCommand = params[0];
		lastTutorial = TutorialManager.getActiveTutorial();
		if (lastTutorial != null) {
			try {
				TutorialData data = lastTutorial.getTutorialData();
				TutorialData.TutorialStep step = data.getStep(lastCommand);
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (step != null && step.getEditorFileName() != null && window != null) {
					restoreEditors(window.getActivePage(), data.getFile(step.getEditorFileName()));
				}
			} catch (CoreException e) {
				HelpPlugin.log(e.getStatus());
			}
		}
		// Listeners are told after every run, including when no tutorial is active or when
		// restoring failed and was logged.
		fireStepActivated(manager);
	}

	public void fireStepActivated(ICheatSheetManager manager) {
		for (TutorialListener listener : listeners) {
			listener.stepActivated(manager);
		}
	}

	/**
	 * Writes the id and the persistable input of each open editor of the page into the memento.
	 */
	public static void saveEditors(IWorkbenchPage page, IMemento memento) {
		for (IEditorReference reference : page.getEditorReferences()) {
			try {
				IPersistableElement persistable = reference.getEditorInput().getPersistable();
				// Editors whose input cannot be persisted are left out, since restoreEditors could
				// not recreate them.
				if (persistable != null) {
					IMemento editor = memento.createChild("editor");
					editor.putString("id", reference.getId());
					editor.putString("factoryID", persistable.getFactoryId());
					persistable.saveState(editor.createChild("input"));
				}
			} catch (PartInitException e) {
				// A failing editor is logged and the remaining editors are still saved.
				HelpPlugin.log(e.getStatus());
			}
		}
	}

	/**
	 * Replaces the page's editors with those that saveEditors wrote into the gzipped file.
	 */
	private static void restoreEditors(IWorkbenchPage page, File file) throws CoreException {
		XMLMemento memento;
		try {
			InputStreamReader in = new InputStreamReader(new GZIPInputStream(new FileInputStream(file)));
			try {
				memento = XMLMemento.createReadRoot(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, HelpPlugin.PLUGIN_ID, "Could not restore editors from " + file, e));
		}
		// Editors are closed only after the file has been read, so an unreadable file leaves the
		// page's editors untouched.
		page.closeAllEditors(true);
		for (IMemento editor : memento.getChildren("editor")) {
			IElementFactory factory = PlatformUI.getWorkbench().getElementFactory(editor.getString("factoryID"));
			// Entries whose factory is unknown, or whose element is not an editor input, are
			// skipped; each restored editor opens without being activated.
			IAdaptable input = factory != null ? factory.createElement(editor.getChild("input")) : null;
			if (input instanceof IEditorInput) {
				page.openEditor((IEditorInput) input, editor.getString("id"), false);
			}
		}
	}

}
