/*
 * A workbench view that lists, in a ten-column tree, what a LabManagerClient returns, with a
 * toolbar action to log in and out. login() creates the client and makes it the tree's input;
 * logout() drops the client and empties the tree. The context menu is rebuilt each time it opens
 * and offers cloning and deploying only while logged in with a configuration selected. Each of
 * these actions opens a wizard bound to the current client and refreshes the tree when the wizard
 * finishes with OK.
 */
package com.velrerix.sts.vmware.ui;

import com.velrerix.sts.vmware.core.LabManagerClient;
import com.velrerix.sts.vmware.core.LabManagerLocation;
import com.velrerix.sts.vmware.ui.wizards.CloneToWorkspaceWizard;
import com.velrerix.sts.vmware.ui.wizards.DeployWizard;
import com.vmware.labmanager.Configuration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the workspace configurations of the Lab Manager the user logged in to, and their machines.
 */
public class LibraryView extends ViewPart {

	public static final String ID = "com.velrerix.sts.vmware.ui.LibraryView";

	/**
	 * Each entry's position is the column index the tree passes to its label provider; every
	 * column starts 100 pixels wide.
	 */
	private static final String[] COLUMNS = { "Name", "Status", "NIC", "Network", "IP Address", "External IP",
			"Template", "Host", "Connectivity", "Messages" };

	private TreeViewer viewer;

	private LoginLogoutAction loginLogoutAction;

	/**
	 * Null while logged out; the menu listener and the wizard factories read it when they run, so
	 * they use the current session.
	 */
	private LabManagerClient client;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		for (String name : COLUMNS) {
			TreeColumn column = new TreeColumn(tree, SWT.LEFT);
			column.setText(name);
			column.setWidth(100);
		}
		viewer.setLabelProvider(new WorkspaceLabelProvider());

		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		loginLogoutAction = new LoginLogoutAction(toolBar, this, true);
		toolBar.add(loginLogoutAction);

		final Action cloneAction = new ConfigurationAction("Clone to Workspace...") {
			@Override
			protected IWizard createWizard(Configuration configuration) {
				// Reads client when the action runs, not when the action was built.
				return new CloneToWorkspaceWizard(configuration, client);
			}
		};
		final Action deployAction = new ConfigurationAction("Deploy...") {
			@Override
			protected IWizard createWizard(Configuration configuration) {
				return new DeployWizard(configuration, client);
			}
		};
		// The actions are offered on configurations only, not on their machines.
		MenuManager menu = new MenuManager();
		// Clears the menu before each showing, so the listener rebuilds it for the current
		// selection.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// Only the first selected element counts; any other element or an empty selection
				// gets an empty menu.
				if (client != null && ((IStructuredSelection) viewer.getSelection()).getFirstElement() instanceof Configuration) {
					manager.add(cloneAction);
					manager.add(deployAction);
				}
			}
		});
		tree.setMenu(menu.createContextMenu(tree));
		// Publishes the tree's selection to the workbench.
		getSite().setSelectionProvider(viewer);
	}

	/**
	 * Logs in to the location's Lab Manager and shows its workspace configurations; a refused login
	 * shows its error and leaves the view logged out.
	 */
	public void login(LabManagerLocation location) {
		try {
			// If the constructor throws, client keeps its previous value, so a failed login leaves
			// the view as it was, logged in or not.
			client = new LabManagerClient(location);
		} catch (CoreException e) {
			MessageDialog.openError(getViewSite().getShell(), "Login Failed", e.getMessage());
			return;
		}
		// The content provider is set before the input, so the tree can ask it for the client's
		// children as soon as it gets the input.
		viewer.setContentProvider(new WorkspaceContentProvider(client));
		viewer.setInput(client);
		setContentDescription(location.getUsername() + "@" + location.getHost());
		loginLogoutAction.setLogin(false);
	}

	public void logout() {
		client = null;
		// A null input empties the tree; the content provider stays until the next login replaces
		// it.
		viewer.setInput(null);
		setContentDescription("");
		loginLogoutAction.setLogin(true);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Opens a wizard on the selected configuration and refreshes the tree when it finishes.
	 */
	private abstract class ConfigurationAction extends Action {

		ConfigurationAction(String text) {
			super(text);
		}

		@Override
		public void run() {
			// The cast holds because the menu offers these actions only when the first selected
			// element is a Configuration.
			Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
			WizardDialog dialog = new WizardDialog(getViewSite().getShell(), createWizard((Configuration) selected));
			// Only OK refreshes the tree; a cancelled wizard leaves it untouched.
			if (dialog.open() == Window.OK) {
				viewer.refresh();
			}
		}

		protected abstract IWizard createWizard(Configuration configuration);

	}

}
