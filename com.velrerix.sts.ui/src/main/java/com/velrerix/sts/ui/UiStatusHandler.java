/*
 * Logs a status and shows it to the user, either through the workbench status manager or in an
 * error dialog on a given shell.
 */
package com.velrerix.sts.ui;

import com.velrerix.sts.core.StatusHandler;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Logs statuses and shows them to the user.
 */
public class UiStatusHandler {

	public static void logAndDisplay(IStatus status) {
		StatusManager.getManager().handle(status, StatusManager.LOG | StatusManager.SHOW);
	}

	public static void logAndDisplay(Shell shell, String title, IStatus status) {
		StatusHandler.log(status);
		// A null message lets the dialog use the status's own message.
		ErrorDialog.openError(shell, title, null, status);
	}

}
