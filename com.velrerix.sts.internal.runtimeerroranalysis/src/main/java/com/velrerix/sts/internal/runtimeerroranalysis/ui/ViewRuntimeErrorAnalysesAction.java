/*
 * When run from a view, opens the dashboard editor, switches it to its knowledge base page, and
 * passes that page text taken from the console before asking it to display its analysis. The
 * console selection is used if it is not empty; otherwise the whole console text is used.
 */
package com.velrerix.sts.internal.runtimeerroranalysis.ui;

import com.velrerix.sts.internal.ide.ui.IdeUiPlugin;
import com.velrerix.sts.internal.ide.ui.editors.DashboardEditorInput;
import com.velrerix.sts.internal.ide.ui.editors.MultiPageDashboardEditor;
import com.velrerix.sts.internal.runtimeerroranalysis.RuntimeErrorAnalysisPlugin;
import com.velrerix.sts.internal.runtimeerroranalysis.console.ConsoleUiUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Action that opens the knowledge base page of the dashboard and analyses the console output
 */
public class ViewRuntimeErrorAnalysesAction implements IViewActionDelegate {

    /**
     * Set in init and read in run, so init must be called before run.
     */
    private IWorkbenchWindow window;

    public void init(IViewPart view) {
        window = view.getViewSite().getWorkbenchWindow();
    }

    public void run(IAction action) {
        IWorkbenchPage page = window.getActivePage();
		try {
			MultiPageDashboardEditor editor = (MultiPageDashboardEditor) page
					.openEditor(DashboardEditorInput.INSTANCE, MultiPageDashboardEditor.EDITOR_ID);
			// The page returned by setActivePage is cast to the knowledge base page type, so
			// PAGE_ID must identify a page of that type.
			DashboardKnowledgeBasePage kbPage = (DashboardKnowledgeBasePage) editor.setActivePage(DashboardKnowledgeBasePage.PAGE_ID);

			ConsoleUiUtil consoleUtil = RuntimeErrorAnalysisPlugin.getDefault().getConsoleUiUtil();
			String consoleText = consoleUtil.getConsoleSelection();
			// An empty selection falls back to the full console text.
			if(consoleText.equals("")) {
				consoleText = consoleUtil.getConsoleText();
			}
			// The text is set on the page before displayAnalysis is called.
			kbPage.setLogOutputText(consoleText);
			kbPage.displayAnalysis();
		} catch (PartInitException e) {
			// If the editor cannot be opened, the error is logged and the console is never read.
			IdeUiPlugin.log(new Status(IStatus.ERROR, "com.velrerix.sts.ide.ui", "Could not open dashboard", e));

		}

    }

    /**
     * Selection changes are ignored because the console is read only when run is called.
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }
}
