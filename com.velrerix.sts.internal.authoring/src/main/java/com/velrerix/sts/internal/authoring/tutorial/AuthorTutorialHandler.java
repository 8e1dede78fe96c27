/*
 * Turns tutorial authoring mode on and off as a workbench command handler whose menu item shows a
 * check mark. Turning it on finds a cheatsheet.xml file, then startAuthoring closes all editors,
 * rewrites that file through a backup, sets the TutorialAction authoring flag, opens the tutorial
 * and shows the authoring view. It looks for the file in the active editor, then the selection,
 * then the active tutorial, then a resource dialog. Turning it off, stopAuthoring clears the flag,
 * deactivates the active Mylyn task, hides the view, refreshes the tutorial's workspace folders
 * and opens the sibling tutorial.xml. The window, the last file and the view live in instance
 * fields shared by these calls, so init must run before any of them.
 */
package com.velrerix.sts.internal.authoring.tutorial;

import com.velrerix.sts.core.StatusHandler;
import com.velrerix.sts.ide.help.TutorialUtils;
import com.velrerix.sts.internal.authoring.IAuthoringConstants;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialAction;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialManager;
import com.velrerix.sts.ui.UiStatusHandler;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.mylyn.tasks.core.ITaskActivityManager;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.part.FileEditorInput;

public class AuthorTutorialHandler extends AbstractHandler implements
        IElementUpdater {

    /**
     * The command id also serves as the system property key that holds "true" or "false" for the
     * requested mode.
     */
    public static final String COMMAND_ID = "com.velrerix.sts.authoring.command.AuthorTutorial";
    /**
     * Set by init at the start of every execute call; getFile, startAuthoring and stopAuthoring
     * all read it.
     */
    private IWorkbenchWindow window;
    /**
     * Set only once startAuthoring reaches the view step; it is not cleared when authoring stops.
     */
    private AuthorTutorialView tutorialView;
    /**
     * The cheat sheet authoring was started on, kept so stopAuthoring can open the tutorial.xml
     * beside it.
     */
    private IFile lastFile;


    /**
     * Runs the command through the handler service, so it toggles the mode exactly as the instance
     * execute does; any failure becomes a CoreException without the original cause attached.
     */
    public static void execute() throws CoreException {
        IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
        try {
            handlerService.executeCommand(COMMAND_ID, null);
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR,
                    "com.velrerix.sts.ide.authoring",
                    "Failed to enable authoring mode."));
        }
    }

    public void dispose() {
    }

    /**
     * Whether TutorialAction reports authoring decides the direction of the toggle.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        init(HandlerUtil.getActiveWorkbenchWindowChecked(event));
        if (TutorialAction.isAuthoring()) {
            System.setProperty(COMMAND_ID, "false");
            
            stopAuthoring(lastFile);
            lastFile = null;
        } else {
            // make sure we have a selected file for enabling authoring mode
            IFile file = getFile(HandlerUtil.getCurrentSelection(event));
            // Falls back to the active tutorial's cheat sheet when neither the editor nor the
            // selection gave one.
            if (file == null) {
                TutorialManager tutorial = TutorialManager
                        .getActiveTutorial();
                if (tutorial != null) {
                    file = tutorial.getCheatSheetFile();
                }
            }
            if (file == null) {
                // The dialog lists only workspace files and starts filtered on "cheatsheet.xml";
                // its false argument allows a single pick.
                FilteredItemsSelectionDialog dialog = new FilteredResourcesSelectionDialog(
                        HandlerUtil.getActiveShell(event), false, ResourcesPlugin
                                .getWorkspace().getRoot(), IResource.FILE);
                dialog.setTitle("Open Tutorial");
                dialog.setInitialPattern(IAuthoringConstants.TUTORIAL_CHEAT_SHEET_FILE_NAME);
                dialog.open();
                Object[] result = dialog.getResult();
                if (result != null && result.length > 0) {
                    file = (IFile) result[0];
                } else {
                    // A cancelled or empty pick leaves the mode, the property and the menu state
                    // untouched.
                    return null;
                }
            }
            // The property and lastFile are set before startAuthoring runs, so they hold even when
            // it returns early after an error.
            System.setProperty(COMMAND_ID, "true");
            lastFile = file;
            startAuthoring(file);
        }
        ICommandService service = window.getService(ICommandService.class);
        // Makes the workbench call updateElement again, so the check mark follows the new flag.
        service.refreshElements(COMMAND_ID, null);
        return null;
    }

    /**
     * Checks the active editor first. A file named cheatsheet.xml is returned as is, while
     * tutorial.xml maps to a cheatsheet.xml handle in the same folder, which may not exist yet.
     * After that, only a structured selection whose first element is a file named cheatsheet.xml
     * counts, and anything else yields null.
     */
    private IFile getFile(ISelection selection) {
        IEditorPart editor = window.getActivePage().getActiveEditor();
        if (editor != null) {
            IEditorInput editorInput = editor.getEditorInput();
            if (editorInput instanceof FileEditorInput) {
                FileEditorInput input = (FileEditorInput) editorInput;
                IFile file = input.getFile();
                if (file != null) {
                    if (file
                            .getName()
                            .equals(IAuthoringConstants.TUTORIAL_CHEAT_SHEET_FILE_NAME)) {
                        return file;
                    } else if (file.getName().equals("tutorial.xml")) {
                        return file.getParent().getFile(
                                new Path(
                                        IAuthoringConstants.TUTORIAL_CHEAT_SHEET_FILE_NAME));
                    }
                }
            }
        }
        if (selection instanceof StructuredSelection) {
            if (!selection.isEmpty()) {
                StructuredSelection structuredSelection = (StructuredSelection) selection;
                if (structuredSelection.getFirstElement() instanceof IFile) {
                    IFile file = (IFile) structuredSelection.getFirstElement();
                    if (file != null
                            && file.getName()
                                    .equals(IAuthoringConstants.TUTORIAL_CHEAT_SHEET_FILE_NAME)) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    private void startAuthoring(IFile file) {
        // The true argument saves dirty editors before closing them, since the cheat sheet is
        // about to be rewritten on disk.
        window.getActivePage().closeAllEditors(true);
        try {
            transform(window.getShell(), file.getLocation().toFile());
            // The parent is refreshed so the workspace sees the rewritten cheatsheet.xml and its
            // new .bak file.
            file.getParent().refreshLocal(IResource.DEPTH_INFINITE,
                    null);
        } catch (CoreException e) {
            UiStatusHandler.logAndDisplay(e.getStatus());
            // On failure the authoring flag is never set and nothing is opened.
            return;
        }
        TutorialAction.setAuthoring(true);
        // These are cleared when a session starts; stopAuthoring later reads lastTutorial to find
        // the folders to refresh.
        TutorialAction.lastCommand = null;
        TutorialAction.lastTutorial = null;
        try {
            TutorialUtils.openTutorial(window, file.getLocationURI()
                    .toURL(), true);
        } catch (MalformedURLException e) {
            UiStatusHandler.logAndDisplay(new Status(IStatus.ERROR,
                    "com.velrerix.sts.ide.authoring", "Error opening tutorial",
                    e));
            return;
        }
        try {
            // The cast expects the view registered under VIEW_ID to be an AuthorTutorialView.
            tutorialView = (AuthorTutorialView) window.getActivePage()
                    .showView(AuthorTutorialView.VIEW_ID);
            tutorialView.setEnabled(true);
        } catch (PartInitException e) {
            UiStatusHandler.logAndDisplay(new Status(
                    IStatus.ERROR, "com.velrerix.sts.ide.authoring",
                    "Error opening authoring view", e));
        }
    }

    private void stopAuthoring(IFile file) {
        IContainer[] containers = null;
        TutorialManager tutorial = TutorialAction.lastTutorial;
        if (tutorial != null) {
            try {
                TutorialData data = tutorial.getTutorialData();
                // The tutorial's directory becomes a URI and then all workspace containers mapped
                // to that location, since one location can appear in more than one project.
                URI uri = data.getPath().toURI();
                containers = ResourcesPlugin.getWorkspace().getRoot()
                        .findContainersForLocationURI(uri);
            } catch (CoreException e) {
                StatusHandler.log(e.getStatus());
            }
        }
        TutorialAction.setAuthoring(false);
        final ITaskActivityManager manager = TasksUi.getTaskActivityManager();
        manager.deactivateActiveTask();
        // Null when startAuthoring never reached the view step.
        if (tutorialView != null) {
            tutorialView.setEnabled(false);
            window.getActivePage().hideView(tutorialView);
        }
        try {
            // A refresh failure ends the loop, so the remaining containers stay unrefreshed, and
            // it is only logged.
            if (containers != null) {
                for (IContainer container : containers) {
                    container
                            .refreshLocal(IResource.DEPTH_INFINITE, null);
                }
            }
        } catch (CoreException e) {
            StatusHandler.log(e.getStatus());
        }
        // Opens tutorial.xml beside the cheat sheet in the authoring tutorial editor; failure is
        // logged, not shown.
        if (file != null) {
            try {
                IDE.openEditor(window.getActivePage(),
                        file.getParent().getFile(new Path("tutorial.xml")),
                        "com.velrerix.sts.authoring.tutorial.editor");
            } catch (PartInitException e) {
                StatusHandler.log(new Status(IStatus.ERROR,
                        "com.velrerix.sts.ide.authoring",
                        "Could not open cheat sheet editor", e));
            }
        }
    }

    /**
     * Example: with /t/cheatsheet.xml, the file is renamed to /t/cheatsheet.xml.bak, and the
     * transformer reads the .bak and writes a new /t/cheatsheet.xml. The tutorial data for /t then
     * has its step ids remapped to the new ids and is written back. The data is read first only
     * when its file exists; otherwise write starts from a fresh TutorialData.
     */
    private void transform(Shell shell, File cheatSheetFile) throws CoreException {
        TutorialData tutorialData = new TutorialData(
                cheatSheetFile.getParentFile());

        if (tutorialData.getFile().exists()) {
            tutorialData.read();
        }

        File backupFile = new File(cheatSheetFile.getAbsolutePath() + ".bak");
        // renameTo reports failure by returning false rather than throwing, so this check stops
        // the transform before anything is written.
        if (!cheatSheetFile.renameTo(backupFile)) {
            throw new CoreException(new Status(
                                IStatus.ERROR,
                                "com.velrerix.sts.ide.authoring",
                                "Could not rename \"" + cheatSheetFile
                                        + "\" to \"" + backupFile));
        }

        CheatSheetTransformer transformer = new CheatSheetTransformer();
        transformer.transform(backupFile, cheatSheetFile);

        tutorialData.refactorStepIds(transformer
                .getNewIdByOldId());
        tutorialData.write();
    }

    public void updateElement(UIElement element, Map parameters) {
        // Shows the check mark exactly while TutorialAction reports authoring.
        element.setChecked(TutorialAction.isAuthoring());
    }

}
