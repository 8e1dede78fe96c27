/*
 * Tests the server type that runs its server inside a VM guest: launching, stopping and launching
 * again, guest-side installs, publishing bundles, the Servers view actions, a debugger that cannot
 * attach, and the deploy paths and VM arguments of guest and shared installs. A home made once
 * before all tests holds the com.velrerix.server bundle's jar in lib and an empty log file.
 * server() builds a runtime and server on a given location with a free MBean port, and launch()
 * and answer() wait on console text and on the dialogs the view's actions open. Launches still
 * running are terminated after all tests.
 */
package com.velrerix.sts.server.vmware.tests;

import static com.velrerix.sts.tests.util.UiTestUtil.find;
import static com.velrerix.sts.tests.util.UiTestUtil.press;
import static com.velrerix.sts.tests.util.UiTestUtil.waitUntil;
import static com.velrerix.sts.tests.util.UiTestUtil.whenShellOpens;
import static com.velrerix.sts.tests.util.UiTestUtil.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.velrerix.server.ide.runtime.internal.core.Server;
import com.velrerix.sts.server.commons.vmware.core.IVmRuntime;
import com.velrerix.sts.server.commons.vmware.core.VmRuntimeUtil;
import com.velrerix.sts.server.commons.vmware.ui.VmConsole;
import com.velrerix.sts.server.vmware.internal.core.VmServerBehaviour;
import com.velrerix.sts.server.vmware.internal.core.VmServerRuntime;
import com.velrerix.sts.server.vmware.internal.core.VmServerVersionHelper;

public class VmServerTest {

	/**
	 * The default guest JDK; one test replaces it with "/bin/true".
	 */
	private static final String JAVA = System.getProperty("java.home") + "/bin/java";

	private static String vmx;

	/** A server home: the stand-in server's jar in lib, and the log of an earlier run, which the console follows. */
	private static File home;

	@BeforeAll
	public static void createGuestAndServerHome() throws Exception {
		// Created once and used as the .vmx of every server built by server().
		vmx = write(new File(Files.createTempDirectory("vm").toFile(), "guest.vmx"), "config.version = \"8\"\n").getPath();
		home = Files.createTempDirectory("dm-server").toFile();
		new File(home, "lib").mkdirs();
		// The copied jar's path under lib is the class path that the console and log lines are
		// matched against.
		Files.copy(FileLocator.getBundleFile(Platform.getBundle("com.velrerix.server")).toPath(), new File(home, "lib/com.velrerix.server.jar").toPath());
		new File(home, "serviceability/logs").mkdirs();
		write(new File(home, "serviceability/logs/logging.log"), "");
	}

	@AfterAll
	public static void terminateLaunches() throws Exception {
		// Ends every launch still registered, including those that tests left running.
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			launch.terminate();
		}
	}

	@Test
	public void debugLaunchStartsTheServerInTheGuestShowsItsLogTerminateStopsItAndItStartsAgain() throws Exception {
		final IServer server = server("launch", VmServerVersionHelper.SERVER_SHARED_10, false, home.toString());
		final List<IStatus> errors = new ArrayList<IStatus>();
		// Collects only ERROR entries written to the platform log during both runs.
		ILogListener listener = new ILogListener() {
			public void logging(IStatus status, String plugin) {
				if (status.getSeverity() == IStatus.ERROR) {
					errors.add(status);
				}
			}
		};
		Platform.addLogListener(listener);
		try {
			// Two full cycles on the same server, so the second start follows a terminated first
			// one.
			for (int run = 0; run < 2; run++) {
				ILaunch launch = launch(server);
				assertFalse(launch.getDebugTargets()[0].isDisconnected());
				waitForState(server, IServer.STATE_STARTED);
				launch.terminate();
				waitForState(server, IServer.STATE_STOPPED);
			}
		}
		finally {
			Platform.removeLogListener(listener);
		}
		assertEquals(new ArrayList<IStatus>(), errors, "the second launch removes the console the first destroyed");
	}

	private static void waitForState(final IServer server, final int state) {
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return server.getServerState() == state;
			}
		});
	}

	@Test
	public void guestInstallStartsFromItsHomeInTheGuestWithNoConsole() throws Exception {
		IServer server = server("guest-launch", VmServerVersionHelper.SERVER_PROVISIONED_10, true, home.toString());
		// The folder shared with the guest outlives a run: no admin bundle of an earlier run is staged there.
		new File(System.getProperty("java.io.tmpdir"), "guest-launch/stage/cssmr-1.0.0.RELEASE.jar").delete();
		// Launched directly rather than through launch(), since a guest install gets no console
		// for that method to wait on.
		ILaunch launch = server.getLaunchConfiguration(true, null).launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		assertFalse(launch.getDebugTargets()[0].isDisconnected());
		final File log = new File(home, "serviceability/logs/logging.log");
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				try {
					return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
							.contains("Server started with class path " + home + "/lib/com.velrerix.server.jar\n");
				}
				catch (IOException e) {
					throw new AssertionError(e);
				}
			}
		});
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			// No VmConsole may belong to this server's behaviour.
			assertFalse(console instanceof VmConsole && ((VmConsole) console).getServer() == behaviour(server));
		}
		waitForState(server, IServer.STATE_STARTED);
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.wst.server.ui.ServersView");
		view.getSite().getSelectionProvider().setSelection(new StructuredSelection(server));
		// Only the admin bundle, with id 1, is listed, because this server has no modules.
		assertEquals("Id\tSymbolic name\tVersion\tState\n1\tcom.velrerix.server.admin\t1.0.0\tACTIVE\n", answer(view, "bundles", "Bundles of guest-launch", null),
				"the admin bundle is staged in the folder shared with the guest");
	}

	@Test
	public void startedServerIsPublishedToAndTheServersViewListsItsBundlesAndRunsCommands() throws Exception {
		final IServer server = server("admin", VmServerVersionHelper.SERVER_SHARED_10, false, home.toString());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("hello-bundle");
		project.create(null);
		project.open(null);
		project.getFolder("META-INF").create(true, true, null);
		project.getFile("META-INF/MANIFEST.MF").create(new ByteArrayInputStream(
				"Manifest-Version: 1.0\nBundle-SymbolicName: com.example.hello\nBundle-Version: 2.0.0\n".getBytes(StandardCharsets.UTF_8)), true, null);
		((IServerWorkingCopy) server).modifyModules(new IModule[] { ServerUtil.getModule(project) }, new IModule[0], null);
		assertTrue(server.publish(IServer.PUBLISH_INCREMENTAL, null).isOK());
		// Publishing to a server that is not started returns OK but leaves the server marked for
		// republishing.
		assertTrue(server.shouldPublish(), "a server that is not started stays marked for republishing");

		launch(server);
		waitForState(server, IServer.STATE_STARTED);
		assertTrue(server.publish(IServer.PUBLISH_INCREMENTAL, null).isOK());
		assertFalse(server.shouldPublish());

		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.wst.server.ui.ServersView");
		view.getSite().getSelectionProvider().setSelection(new StructuredSelection(server));
		// The published bundle gets id 1 and the admin bundle id 2.
		assertEquals("Id\tSymbolic name\tVersion\tState\n1\tcom.example.hello\t2.0.0\tACTIVE\n2\tcom.velrerix.server.admin\t1.0.0\tACTIVE\n",
				answer(view, "bundles", "Bundles of admin", null));
		// For a shared install the admin bundle is staged under the server home's stage folder.
		assertTrue(new File(home, "stage/cssmr-1.0.0.RELEASE.jar").isFile());
		assertEquals("1\tACTIVE\tcom.example.hello_2.0.0\n2\tACTIVE\tcom.velrerix.server.admin_1.0.0\n", answer(view, "execute", "ss on admin", "ss"),
				"the MBean is there now: the admin bundle is not installed again");
	}

	/** Runs the action that the dm Server tooling contributes to the Servers view's menu and answers the message it shows. */
	private static String answer(IViewPart view, String action, String title, final String command) {
		// Both handlers are registered before the action runs, so the dialogs it opens are
		// answered when they appear.
		final List<String> shown = new ArrayList<String>();
		if (command != null) {
			// For a command action, the input dialog first gets the command text and is confirmed
			// with OK.
			whenShellOpens("Run Console Command", new Consumer<Shell>() {
				public void accept(Shell shell) {
					find(shell, Text.class).get(0).setText(command);
					press(shell, "OK");
				}
			});
		}
		whenShellOpens(title, new Consumer<Shell>() {
			public void accept(Shell shell) {
				// Collects the non-empty labels of the result dialog, then closes it with OK.
				for (Label label : find(shell, Label.class)) {
					if (label.getText().length() > 0) {
						shown.add(label.getText());
					}
				}
				press(shell, "OK");
			}
		});
		// The action is found in the view menu by the id prefix plus the action name, and must be
		// enabled.
		IAction contributed = ((ActionContributionItem) view.getViewSite().getActionBars().getMenuManager()
				.find("com.velrerix.server.ide.runtime.ui." + action)).getAction();
		assertTrue(contributed.isEnabled());
		contributed.run();
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !shown.isEmpty();
			}
		});
		// The first non-empty label is taken as the dialog's answer.
		return shown.get(0);
	}

	@Test
	public void launchFailsWhenTheDebuggerCannotAttachToTheServer() throws Exception {
		// "/bin/true" as the JVM exits at once, so nothing is left running for the debugger to
		// attach to.
		final IServer server = server("no-debugger", VmServerVersionHelper.SERVER_SHARED_10, false, home.toString(), "/bin/true");
		// A guest address that no connection of this machine comes from, so no attempt can reach itself.
		String guest = System.getProperty("com.vmware.vix.guest.address");
		System.setProperty("com.vmware.vix.guest.address", "127.0.0.2");
		try {
			assertThrows(CoreException.class, new Executable() {
				public void execute() throws Throwable {
					server.getLaunchConfiguration(true, null).launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
				}
			});
		}
		finally {
			// The earlier value is put back even if the assertion fails.
			System.setProperty("com.vmware.vix.guest.address", guest);
		}
	}

	@Test
	public void deployPathsAndVmArgumentsOfGuestAndSharedInstalls() throws Exception {
		IModule module = ServerUtil.getModule(ResourcesPlugin.getWorkspace().getRoot().getProject("app.jar"));
		IServer guest = server("paths-guest", VmServerVersionHelper.SERVER_PROVISIONED_10, true, "/opt/dm-server");
		VmServerBehaviour behaviour = behaviour(guest);
		// A launch with no configuration that only carries attributes; setupLaunch reads them.
		Launch launch = new Launch(null, ILaunchManager.RUN_MODE, null);
		launch.setAttribute(VmServerBehaviour.SHARE_PROPERTY, "/mnt/hgfs/paths-guest/");
		behaviour.setupLaunch(launch, ILaunchManager.RUN_MODE, null);
		// For a guest install the module is deployed locally under tmpdir/paths-guest/stage, while
		// its URI is the share attribute plus "stage/app.jar":
		// "/mnt/hgfs/paths-guest/stage/app.jar".
		assertEquals(new File(System.getProperty("java.io.tmpdir"), "paths-guest/stage/app.jar").getPath(),
				behaviour.getModuleDeployDirectory(module).toOSString());
		assertEquals("/mnt/hgfs/paths-guest/stage/app.jar", behaviour.getModuleDeployUri(module).toString());
		assertEquals("/mnt/hgfs/paths-guest/stage", behaviour.getVmDeployDirectory().toString());
		assertVmArguments(guest, "/opt/dm-server");

		IServer shared = server("paths-shared", VmServerVersionHelper.SERVER_SHARED_10, false, "/srv/dm-server");
		behaviour = behaviour(shared);
		// The same launch is reused with a server home attribute added; the shared install deploys
		// under its own location, /srv/dm-server/stage, while its URI uses
		// "/mnt/hgfs/dm-server/stage".
		launch.setAttribute(VmServerBehaviour.SERVER_HOME_PROPERTY, "/mnt/hgfs/dm-server/");
		behaviour.setupLaunch(launch, ILaunchManager.RUN_MODE, null);
		assertEquals("/srv/dm-server/stage/app.jar", behaviour.getModuleDeployDirectory(module).toString());
		assertEquals("/mnt/hgfs/dm-server/stage/app.jar", behaviour.getModuleDeployUri(module).toString());
		assertEquals("/mnt/hgfs/dm-server/stage", behaviour.getVmDeployDirectory().toString());
		assertVmArguments(shared, "/srv/dm-server");
	}

	/**
	 * The VM arguments must quote the home, followed by a space, and carry the MBean port with a
	 * space on each side, so that a longer port number sharing the same prefix does not match.
	 */
	private static void assertVmArguments(IServer server, String home) throws Exception {
		String vmArgs = server.getLaunchConfiguration(true, null).getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, "");
		int port = ((Server) server.loadAdapter(Server.class, null)).getMBeanServerPort();
		assertTrue(vmArgs.contains(".server.home=\"" + home + "\" ") && vmArgs.contains(" -Dcom.sun.management.jmxremote.port=" + port + " "), vmArgs);
	}

	/** Launches the server in debug mode and waits until its console shows that it started with the jars of the guest's view of its lib folder. */
	private static ILaunch launch(IServer server) throws Exception {
		// Waits for a VmConsole of this behaviour whose text shows the guest path /mnt/hgfs/<home
		// folder name>/lib; "/+" accepts doubled slashes, and "(?s)" lets ".*" cross lines.
		ILaunch launch = server.getLaunchConfiguration(true, null).launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		final VmServerBehaviour behaviour = behaviour(server);
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
					if (console instanceof VmConsole && ((VmConsole) console).getServer() == behaviour
							&& ((VmConsole) console).getDocument().get().matches("(?s).*Server started with class path /mnt/hgfs/" + home.getName() + "/+lib/com\\.velrerix\\.server\\.jar\n.*")) {
						return true;
					}
				}
				return false;
			}
		});
		return launch;
	}

	private static VmServerBehaviour behaviour(IServer server) {
		return (VmServerBehaviour) server.loadAdapter(VmServerBehaviour.class, null);
	}

	/**
	 * Uses the test JVM as the JDK.
	 */
	private static IServer server(String id, String runtimeType, boolean guestInstall, String location) throws Exception {
		return server(id, runtimeType, guestInstall, location, JAVA);
	}

	private static IServer server(String id, String runtimeType, boolean guestInstall, String location, String jdk) throws Exception {
		IRuntimeWorkingCopy runtime = ServerCore.findRuntimeType(runtimeType).createRuntime(id, null);
		runtime.setLocation(new org.eclipse.core.runtime.Path(location));
		// The runtime delegate, adapted as VmServerRuntime, carries the guest flag, the .vmx path
		// and the JDK.
		IVmRuntime vm = (IVmRuntime) runtime.loadAdapter(VmServerRuntime.class, null);
		VmRuntimeUtil.setGuestInstall(vm, guestInstall);
		VmRuntimeUtil.setVmImagePath(vm, vmx);
		VmRuntimeUtil.setVmJdk(vm, jdk);
		IServerWorkingCopy server = ServerCore.findServerType("com.velrerix.server.vmware.server.10").createServer(id, null, runtime, null);
		// A free port for the MBean server; the socket is closed before saving so that the server
		// can bind the port.
		ServerSocket socket = new ServerSocket(0);
		((org.eclipse.wst.server.core.internal.Server) server).setAttribute(Server.PROPERTY_MBEAN_SERVER_PORT, "" + socket.getLocalPort());
		socket.close();
		return server.save(true, null);
	}
}
