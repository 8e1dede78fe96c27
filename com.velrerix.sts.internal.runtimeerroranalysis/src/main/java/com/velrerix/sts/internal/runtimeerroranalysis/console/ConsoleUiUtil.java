package com.velrerix.sts.internal.runtimeerroranalysis.console;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsolePage;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBookView;

/**
 * Reads the text console that the console view shows.
 */
public class ConsoleUiUtil {

	private static final ConsoleUiUtil INSTANCE = new ConsoleUiUtil();

	public static ConsoleUiUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The text selected in the console view's text console, or "" when nothing is selected.
	 */
	public String getConsoleSelection() {
		IConsoleView view = getConsoleView();
		if (view != null && view instanceof PageBookView) {
			IPage page = ((PageBookView) view).getCurrentPage();
			if (page instanceof TextConsolePage) {
				return ((TextConsolePage) page).getViewer().getTextWidget().getSelectionText();
			}
		}
		return "";
	}

	/**
	 * All the text of the console view's text console, or "" when it shows none.
	 */
	public String getConsoleText() {
		IConsoleView view = getConsoleView();
		if (view != null) {
			IConsole console = view.getConsole();
			if (console instanceof TextConsole) {
				return ((TextConsole) console).getDocument().get();
			}
		}
		return "";
	}

	private IConsoleView getConsoleView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		return page != null ? (IConsoleView) page.findView(IConsoleConstants.ID_CONSOLE_VIEW) : null;
	}

}
