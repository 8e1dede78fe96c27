/*
 * Writes a properties library into a fresh temporary folder that LabManager.LIBRARY_PROPERTY
 * points at, clears the saved host history from secure storage, and opens the LibraryView before
 * each test. Tests then drive the real login dialog and context-menu wizards through UiTestUtil,
 * checking the tree rows, the toolbar action's text, secure storage and the library file on disk.
 * Each dialog handler must be registered with whenShellOpens before the action that opens the
 * dialog runs, because that action blocks in the modal dialog's event loop, where the handler's
 * timer fires.
 */
package com.velrerix.sts.vmware.ui.tests;

import static com.velrerix.sts.tests.util.UiTestUtil.controlAfter;
import static com.velrerix.sts.tests.util.UiTestUtil.press;
import static com.velrerix.sts.tests.util.UiTestUtil.whenShellOpens;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.velrerix.sts.vmware.ui.LibraryView;
import com.vmware.labmanager.Configuration;
import com.vmware.labmanager.LabManager;

public class LibraryViewTest {

	/**
	 * Library file written in setUp; the deploy test reloads it to check what the view saved.
	 */
	private File library;

	private LibraryView view;

	@BeforeEach
	public void setUp() throws Exception {
		// A new folder for each test means a clone or deploy written by one test never shows up in
		// the next.
		File folder = Files.createTempDirectory("labmanager").toFile();
		System.setProperty(LabManager.LIBRARY_PROPERTY, folder.getPath());
		library = new File(folder, "labhost.properties");
		Properties properties = new Properties();
		// The refused-login test relies on its password differing from this one.
		properties.setProperty("user.alice", "secret");
		properties.setProperty("configuration.1", "Web Tier");
		// Only the workspace configuration appears in the expected tree rows, so the library-type
		// configuration 2 and its machine stay hidden.
		properties.setProperty("configuration.1.type", "workspace");
		properties.setProperty("configuration.2", "Gold Image");
		properties.setProperty("configuration.2.type", "library");
		properties.setProperty("machine.1", "web01");
		properties.setProperty("machine.1.configuration", "1");
		// The tree test expects status 1 to read Undeployed and status 3 to read Suspended.
		properties.setProperty("machine.1.status", "1");
		properties.setProperty("machine.2", "web02");
		properties.setProperty("machine.2.configuration", "1");
		properties.setProperty("machine.2.status", "3");
		properties.setProperty("machine.2.deployed", "true");
		properties.setProperty("machine.3", "gold");
		properties.setProperty("machine.3.configuration", "2");
		OutputStream out = new FileOutputStream(library);
		try {
			properties.store(out, null);
		}
		finally {
			out.close();
		}
		// Starting with no history lets the first test assert the whole stored string rather than
		// just a part of it.
		SecurePreferencesFactory.getDefault().remove("LAB_MANAGER_HOST_HISTORY");
		view = (LibraryView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(LibraryView.ID);
	}

	@AfterEach
	public void tearDown() {
		view.getSite().getPage().hideView(view);
	}

	@Test
	public void loginSavesCredentialsThatTheNextLoginReadsBack() throws Exception {
		// Pressing "Save credentials" stores one history entry, checked below in its exact stored
		// form.
		login("labhost", "alice", "secret", "eng", "main", true);
		assertEquals("Logout", loginAction().getText());
		assertEquals("labhost!!!alice!!!secret??o<eng>o????w<main>w??!!!",
				SecurePreferencesFactory.getDefault().get("LAB_MANAGER_HOST_HISTORY", ""));

		// With its text at "Logout", the same toolbar action now logs out, which also empties the
		// tree.
		loginAction().run();
		assertEquals("Login", loginAction().getText());
		assertEquals(0, tree().getTree().getItemCount());

		final List<String> filledIn = new ArrayList<String>();
		final List<String> saved = Arrays.asList("labhost", "alice", "secret", "eng", "main");
		// Pressing Cancel on a mismatch closes the dialog, so run returns and the assertion below
		// reports the difference instead of the test hanging in an open dialog.
		whenShellOpens("Login", new Consumer<Shell>() {
			public void accept(Shell shell) {
				filledIn.add(((Combo) controlAfter(shell, "Host:")).getText());
				filledIn.add(((Text) controlAfter(shell, "Username:")).getText());
				filledIn.add(((Text) controlAfter(shell, "Password:")).getText());
				filledIn.add(((Text) controlAfter(shell, "Organization:")).getText());
				filledIn.add(((Text) controlAfter(shell, "Workspace:")).getText());
				press(shell, saved.equals(filledIn) ? "OK" : "Cancel");
			}
		});
		loginAction().run();
		assertEquals(saved, filledIn);
		assertEquals("Logout", loginAction().getText());
	}

	@Test
	public void treeShowsWorkspaceConfigurationsAndMachineStatus() throws Exception {
		login("labhost", "alice", "secret", "", "", false);
		assertEquals(Arrays.asList("Web Tier: web01 Undeployed, web02 Suspended"), rows());
	}

	@Test
	public void cloneAndDeployChangeTheTree() throws Exception {
		login("labhost", "alice", "secret", "", "", false);
		// Cloning adds a row; the copy's web02 shows Undeployed even though the original is
		// Suspended.
		runMenuAction(configuration("Web Tier"), "Clone to Workspace...", "Clone Configuration To Workspace", new Consumer<Shell>() {
			public void accept(Shell shell) {
				((Text) controlAfter(shell, "Name:")).setText("Web Tier Copy");
				press(shell, "&Finish");
			}
		});
		assertEquals(Arrays.asList("Web Tier: web01 Undeployed, web02 Suspended", "Web Tier Copy: web01 Undeployed, web02 Undeployed"), rows());

		// Choosing the fenced mode and finishing turns both of the copy's machines On.
		runMenuAction(configuration("Web Tier Copy"), "Deploy...", "Deploy Configuration", new Consumer<Shell>() {
			public void accept(Shell shell) {
				press(shell, "Fenced - Allow traffic out only");
				press(shell, "&Finish");
			}
		});
		assertEquals(Arrays.asList("Web Tier: web01 Undeployed, web02 Suspended", "Web Tier Copy: web01 On, web02 On"),
				rows());
		// Column 7 of the copy's first machine shows the host it was deployed to.
		assertEquals("labhost", tree().getTree().getItem(1).getItem(0).getText(7));
		Properties saved = new Properties();
		InputStream in = new FileInputStream(library);
		try {
			saved.load(in);
		}
		finally {
			in.close();
		}
		// The clone was saved as configuration 3, and the fenced choice made in the wizard is
		// stored as "3".
		assertEquals("3", saved.getProperty("configuration.3.fenceMode"));
	}

	@Test
	public void refusedLoginShowsItsErrorAndStaysLoggedOut() throws Exception {
		final List<String> shown = new ArrayList<String>();
		// Registered before login so it is already polling when the error dialog opens during the
		// login call; equals matching keeps login's "Login" handler from taking this shell.
		whenShellOpens("Login Failed", new Consumer<Shell>() {
			public void accept(Shell shell) {
				shown.add(shell.getText());
				press(shell, "OK");
			}
		});
		login("labhost", "alice", "wrong", "", "", false);
		// Exactly one error dialog was handled.
		assertEquals(1, shown.size());
		assertEquals("Login", loginAction().getText());
	}

	/**
	 * Fills every field, including empty ones, so leftover text from saved history cannot leak
	 * into the attempt.
	 */
	private void login(final String host, final String user, final String password, final String organization,
			final String workspace, final boolean save) {
		whenShellOpens("Login", new Consumer<Shell>() {
			public void accept(Shell shell) {
				((Combo) controlAfter(shell, "Host:")).setText(host);
				((Text) controlAfter(shell, "Username:")).setText(user);
				((Text) controlAfter(shell, "Password:")).setText(password);
				((Text) controlAfter(shell, "Organization:")).setText(organization);
				((Text) controlAfter(shell, "Workspace:")).setText(workspace);
				if (save) {
					press(shell, "Save credentials");
				}
				press(shell, "OK");
			}
		});
		loginAction().run();
	}

	/**
	 * Assumes the login/logout toggle is the first action on the view's toolbar.
	 */
	private IAction loginAction() {
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError("no login action");
	}

	private TreeViewer tree() {
		return (TreeViewer) view.getSite().getSelectionProvider();
	}

	/**
	 * Searches only top-level items, whose data is the Configuration model object.
	 */
	private Configuration configuration(String name) {
		for (TreeItem item : tree().getTree().getItems()) {
			if (name.equals(item.getText())) {
				return (Configuration) item.getData();
			}
		}
		throw new AssertionError("no configuration " + name);
	}

	private void runMenuAction(Configuration configuration, String action, String wizardTitle,
			Consumer<Shell> handler) {
		// The selection is set first and Show is fired as a real opening would, so any items built
		// from the selection on show exist before the search.
		tree().setSelection(new StructuredSelection(configuration));
		Menu menu = tree().getTree().getMenu();
		menu.notifyListeners(SWT.Show, null);
		for (MenuItem item : menu.getItems()) {
			if (action.equals(item.getText())) {
				// Scheduled before the selection event because the chosen action opens a modal
				// wizard and blocks until it closes.
				whenShellOpens(wizardTitle, handler);
				item.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new AssertionError("no menu item " + action);
	}

	private List<String> rows() {
		// Expanding makes sure the machine child items exist before they are read.
		tree().expandAll();
		List<String> rows = new ArrayList<String>();
		for (TreeItem configuration : tree().getTree().getItems()) {
			StringBuilder row = new StringBuilder(configuration.getText() + ":");
			for (TreeItem machine : configuration.getItems()) {
				// The first machine follows the colon and gets a space, later ones a comma: "Web
				// Tier:" then " web01 Undeployed" then ", web02 Suspended".
				row.append(row.charAt(row.length() - 1) == ':' ? " " : ", ");
				row.append(machine.getText(0) + " " + machine.getText(1));
			}
			rows.add(row.toString());
		}
		return rows;
	}

}
