/*
 * Helpers for workbench UI code: busyCursorWhile runs ICoreRunnable work through the workbench
 * progress service and passes the work's CoreException out unchanged, and getShell finds the
 * active window's shell.
 */
package com.velrerix.sts.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * UI helpers.
 */
public class UiUtil {

	/**
	 * Runs the work with a busy cursor, and in a progress dialog once it takes long.
	 */
	public static void busyCursorWhile(final ICoreRunnable runnable) throws CoreException, OperationCanceledException {
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						runnable.run(monitor);
					} catch (CoreException e) {
						// IRunnableWithProgress.run may only throw InvocationTargetException or
						// InterruptedException, so the CoreException travels wrapped and is
						// unwrapped below.
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Unwrapping order: the work's CoreException as it is, then a cancellation as it is,
			// and anything else as an error CoreException with the cause attached.
			if (e.getCause() instanceof CoreException) {
				throw (CoreException) e.getCause();
			}
			if (e.getCause() instanceof OperationCanceledException) {
				throw (OperationCanceledException) e.getCause();
			}
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.ui", "Unexpected error", e.getCause()));
		} catch (InterruptedException e) {
			// An interruption is reported as a cancellation.
			throw new OperationCanceledException();
		}
	}

	/**
	 * The shell of the active workbench window.
	 */
	public static Shell getShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Null when the workbench has no active window, as when called from a non-UI thread.
		return window != null ? window.getShell() : null;
	}

}
