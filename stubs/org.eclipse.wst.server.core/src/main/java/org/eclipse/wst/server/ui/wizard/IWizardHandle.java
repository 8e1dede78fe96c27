/*
 * Stand-in for WTP server UI (not served by any registry): only the members that the project
 * calls.
 */
package org.eclipse.wst.server.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;

/** The wizard page that shows a fragment's composite: its message area and progress. */
public interface IWizardHandle {

	void setMessage(String message, int type);

	/** Refreshes the wizard's buttons and message after a change. */
	void update();

	void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException;
}
