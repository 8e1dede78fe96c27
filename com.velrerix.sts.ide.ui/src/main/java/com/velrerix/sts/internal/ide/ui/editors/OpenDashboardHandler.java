/*
 * A command handler that opens the dashboard editor in the active window's active page.
 */
package com.velrerix.sts.internal.ide.ui.editors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the dashboard.
 */
public class OpenDashboardHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// The input is a single shared instance, so opening the dashboard again can reuse an
			// open dashboard. With no active window, the checked lookup throws ExecutionException.
			HandlerUtil.getActiveWorkbenchWindowChecked(event).getActivePage()
					.openEditor(DashboardEditorInput.INSTANCE, MultiPageDashboardEditor.EDITOR_ID);
		} catch (PartInitException e) {
			// A failure to open the editor is rethrown as the command's ExecutionException.
			throw new ExecutionException("Could not open the dashboard", e);
		}
		return null;
	}

}
