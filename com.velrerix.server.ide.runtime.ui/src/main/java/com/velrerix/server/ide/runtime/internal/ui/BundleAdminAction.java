/*
 * Backs two Servers view actions that share this delegate and tell themselves apart by action id.
 * selectionChanged records the selected server and enables the action only for a server that
 * adapts to ServerBehaviour. run then either asks for a console command or prepares the bundle
 * listing, and a background Job fetches the answer through the server's version handler. Results
 * and errors reach the user through show, which moves each dialog onto the UI thread.
 */
package com.velrerix.server.ide.runtime.internal.ui;

import com.velrerix.server.ide.runtime.internal.core.ServerBehaviour;
import com.velrerix.server.management.remote.Bundle;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.wst.server.core.IServer;

/**
 * The Servers view's actions for a selected dm Server: "Show Bundles" lists the server's bundles
 * (id, symbolic name, version, state), "Run Console Command..." asks for an OSGi console command
 * such as ss and shows the server's answer. The server is asked in the background; a failure shows
 * its message.
 */
public class BundleAdminAction implements IViewActionDelegate {

	private static final String EXECUTE_ACTION_ID = "com.velrerix.server.ide.runtime.ui.execute";

	private Shell shell;

	private IServer server;

	public void init(IViewPart view) {
		shell = view.getSite().getShell();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Only the first selected element counts; any other kind of selection leaves server null,
		// which disables the action.
		Object selected = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		server = selected instanceof IServer ? (IServer) selected : null;
		action.setEnabled(server != null && server.loadAdapter(ServerBehaviour.class, null) != null);
	}

	public void run(IAction action) {
		// run relies on selectionChanged having enabled the action, so here server is non-null and
		// adapts to ServerBehaviour.
		final ServerBehaviour behaviour = (ServerBehaviour) server.loadAdapter(ServerBehaviour.class, null);
		final String command;
		final String title;
		if (EXECUTE_ACTION_ID.equals(action.getId())) {
			InputDialog dialog = new InputDialog(shell, "Run Console Command", "OSGi console command to run on " + server.getName() + ":", "ss", null);
			// Cancelling the dialog ends the action without starting a job.
			if (dialog.open() != Window.OK) {
				return;
			}
			command = dialog.getValue();
			title = command + " on " + server.getName();
		}
		else {
			command = null;
			title = "Bundles of " + server.getName();
		}
		// The job runs off the UI thread so the server calls do not block the workbench; command,
		// title and behaviour are final so the anonymous job can capture them.
		new Job(title) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (command != null) {
						show(false, title, behaviour.getVersionHandler().getServerBundleAdminExecuteCommand(behaviour, command).execute());
						return Status.OK_STATUS;
					}
					// Builds a tab-separated table with a header row and one line per bundle, in
					// the order the returned map yields them.
					StringBuilder list = new StringBuilder("Id\tSymbolic name\tVersion\tState\n");
					for (Bundle bundle : behaviour.getVersionHandler().getServerBundleAdminCommand(behaviour).execute().values()) {
						list.append(bundle.getId()).append('\t').append(bundle.getSymbolicName()).append('\t').append(bundle.getVersion())
								.append('\t').append(bundle.getState()).append('\n');
					}
					show(false, title, list.toString());
				}
				catch (IOException e) {
					show(true, title, e.getMessage());
				}
				catch (TimeoutException e) {
					show(true, title, e.getMessage());
				}
				// The job reports success even after a failure, since the error has already been
				// shown in a dialog.
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void show(final boolean error, final String title, final String message) {
		// Jobs run on worker threads while SWT dialogs need the display thread, so the dialog is
		// posted with asyncExec.
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (error) {
					MessageDialog.openError(shell, title, message);
				}
				else {
					MessageDialog.openInformation(shell, title, message);
				}
			}
		});
	}
}
