/*
 * Tests the server type that runs its server inside a VM guest, both through the runtime's wizard
 * page and through real launches against the Tomcat home named by the tomcat.home system property.
 * A .vmx and .vmsd pair made once before all tests feeds the page's snapshot list and every
 * runtime built here. runtime(), server() and confFolder() build a runtime, save a server on it
 * and link the Tomcat conf folder into a Servers project. The launch tests then poll with
 * waitUntil on server state, console text, an HTTP page or a process entry under /proc. Further
 * tests cover the console's file reader threads, a guest-side install and a wrong .vmx path.
 */
package com.velrerix.sts.server.tc.vmware.tests;

import static com.velrerix.sts.tests.util.UiTestUtil.controlAfter;
import static com.velrerix.sts.tests.util.UiTestUtil.find;
import static com.velrerix.sts.tests.util.UiTestUtil.press;
import static com.velrerix.sts.tests.util.UiTestUtil.waitUntil;
import static com.velrerix.sts.tests.util.UiTestUtil.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.core.model.RuntimeDelegate;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.velrerix.sts.internal.server.tc.core.IServicabilityInfo;
import com.velrerix.sts.internal.server.tc.core.TcServerConfiguration;
import com.velrerix.sts.internal.server.tc.vmware.core.VmTcServer;
import com.velrerix.sts.internal.server.tc.vmware.core.VmTcServerBehaviour;
import com.velrerix.sts.server.commons.vmware.core.FileStreamsProxy;
import com.velrerix.sts.server.commons.vmware.core.IVmRuntime;
import com.velrerix.sts.server.commons.vmware.core.VmLaunch;
import com.velrerix.sts.server.commons.vmware.core.VmRuntimeUtil;

public class VmTcServerTest {

	private static final String RUNTIME_TYPE = "com.velrerix.sts.server.tc.vmware.runtime";

	/**
	 * Must name a Tomcat home that has conf/server.xml; the launch test rewrites that file in
	 * place, and confFolder links its conf folder.
	 */
	private static final String TOMCAT = System.getProperty("tomcat.home");

	/**
	 * The JVM running the tests, used as the guest's JDK path; Validate accepts it, unlike
	 * "/no/jdk/bin/java".
	 */
	private static final String JAVA = System.getProperty("java.home") + "/bin/java";

	/**
	 * Set once by createGuest and shared by every test that builds a runtime.
	 */
	private static String vmx;

	/** A guest .vmx with two snapshots in its .vmsd. */
	@BeforeAll
	public static void createGuest() throws Exception {
		File folder = Files.createTempDirectory("vm").toFile();
		vmx = write(new File(folder, "guest.vmx"), "config.version = \"8\"\n").getPath();
		// The .vmsd names two snapshots; the page's snapshot list must show them in this order.
		write(new File(folder, "guest.vmsd"), "snapshot0.displayName = \"Clean\"\nsnapshot1.displayName = \"Tomcat installed\"\n");
	}

	@Test
	public void runtimePageWritesTheRuntimeValidatesItAndChecksTheGuest() throws Exception {
		// An unsaved working copy; the page writes each field into it as it is typed.
		IRuntimeWorkingCopy runtime = ServerCore.findRuntimeType(RUNTIME_TYPE).createRuntime("page", null);
		// The delegate seen as IVmRuntime, read back through the VmRuntimeUtil getters to check
		// what the page stored.
		IVmRuntime vm = (IVmRuntime) runtime.loadAdapter(RuntimeDelegate.class, null);
		Handle handle = new Handle();
		Shell shell = new Shell(Display.getCurrent());
		try {
			WizardFragment fragment = null;
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.wst.server.ui.wizardFragments")) {
				// Uses contains rather than equals, so an entry listing several type ids also
				// matches; the last match wins.
				if (element.getAttribute("typeIds").contains(RUNTIME_TYPE)) {
					fragment = (WizardFragment) element.createExecutableExtension("class");
				}
			}
			TaskModel model = new TaskModel();
			model.putObject(TaskModel.TASK_RUNTIME, runtime);
			fragment.setTaskModel(model);
			// With the runtime already in the model, enter() checks its empty location at once,
			// which is why an error naming bin/bootstrap.jar shows before anything is typed.
			fragment.createComposite(shell, handle);
			fragment.enter();
			assertEquals(IMessageProvider.ERROR, handle.type);
			assertTrue(handle.message.contains("bin/bootstrap.jar"), handle.message);

			// Texts are taken in page order: 0 is the name, 1 the installation folder, 2 the user
			// name and 3 the password.
			List<Text> texts = find(shell, Text.class);
			texts.get(0).setText("tc on VM");
			texts.get(1).setText(TOMCAT);
			// The Tomcat home passes the local check, so the error clears and the page is
			// complete.
			assertEquals(IMessageProvider.NONE, handle.type);
			assertTrue(fragment.isComplete());
			texts.get(0).setText("");
			assertEquals(IMessageProvider.ERROR, handle.type);
			assertFalse(fragment.isComplete(), "a runtime needs a name");
			texts.get(0).setText("tc on VM");
			// A folder with no bin/bootstrap.jar brings the error back.
			texts.get(1).setText("/opt/tc-server");
			assertEquals(IMessageProvider.ERROR, handle.type);
			assertFalse(fragment.isComplete(), "Finish stays off while the installation folder is wrong");
			// Choosing a guest install clears the error for the same folder, since that folder
			// lies inside the guest.
			press(shell, "Existing Installation in Guest");
			assertEquals(IMessageProvider.NONE, handle.type, "a guest install is not checked here");
			texts.get(2).setText("alice");
			texts.get(3).setText("secret");
			((Text) controlAfter(shell, "Java Virtual Machine Installation Path")).setText("/no/jdk/bin/java");
			((Text) controlAfter(shell, "Pre-launch script")).setText("echo pre");
			((Text) controlAfter(shell, "Post-launch script")).setText("echo post");
			((Combo) controlAfter(shell, "Virtual Machine Path (.vmx)")).setText(vmx);
			// Every field reaches the runtime as soon as it is typed: name, location, guest flag
			// as "true", user, password, JDK, both scripts and the .vmx path, compared in that
			// order.
			assertEquals(Arrays.asList("tc on VM", "/opt/tc-server", "true", "alice", "secret", "/no/jdk/bin/java", "echo pre", "echo post", vmx),
					Arrays.asList(runtime.getName(), runtime.getLocation().toString(), "" + VmRuntimeUtil.isGuestInstall(vm), VmRuntimeUtil.getVmUsername(vm),
							VmRuntimeUtil.getVmPassword(vm), VmRuntimeUtil.getVmJdk(vm), VmRuntimeUtil.getVmPreScript(vm),
							VmRuntimeUtil.getVmPostScript(vm), VmRuntimeUtil.getVmImagePath(vm)));

			// Checks and notifies only the first check box of the page; after that the snapshot
			// combo is expected to hold the names from the .vmsd.
			for (Button button : find(shell, Button.class)) {
				if ((button.getStyle() & SWT.CHECK) != 0) {
					button.setSelection(true);
					button.notifyListeners(SWT.Selection, null);
					break;
				}
			}
			// The second Combo on the page is the snapshot list.
			Combo snapshots = find(shell, Combo.class).get(1);
			assertEquals(Arrays.asList("Clean", "Tomcat installed"), Arrays.asList(snapshots.getItems()));
			snapshots.select(1);
			// Combo.select sends no event, so Selection is fired by hand to make the page store
			// the chosen snapshot.
			snapshots.notifyListeners(SWT.Selection, null);
			assertEquals("Tomcat installed", VmRuntimeUtil.getVmSnapshot(vm));
			// Back to the local Tomcat home so that Validate gets past the location to the JDK
			// check.
			texts.get(1).setText(TOMCAT);
			press(shell, "Validate");
			// Handle.run executes the validation on this thread, so the message is already set
			// when press returns.
			assertEquals("Cannot find java executable at given path", handle.message);
			((Text) controlAfter(shell, "Java Virtual Machine Installation Path")).setText(JAVA);
			press(shell, "Validate");
			assertEquals("VMware configuration successfully validated", handle.message);

			// The page shows the snapshot that the runtime keeps, and a page with no runtime is cleared.
			Shell again = new Shell(Display.getCurrent());
			try {
				fragment.createComposite(again, handle);
				fragment.enter();
				assertEquals("Tomcat installed", find(again, Combo.class).get(1).getText());
				// An empty task model has no runtime, and entering then must reset the message to
				// "".
				fragment.setTaskModel(new TaskModel());
				fragment.enter();
				assertEquals("", handle.message);
			}
			finally {
				again.dispose();
			}
		}
		finally {
			shell.dispose();
		}
	}

	@Test
	public void consoleFollowsItsFilesAcrossTruncationUntilStopped() throws Exception {
		File folder = Files.createTempDirectory("console").toFile();
		// The out file starts with a 25-character line from an earlier run that the console must
		// not pass on.
		File out = write(new File(folder, VmLaunch.LOG_FILE_OUT), "output of the run before\n");
		// Reader threads that already exist are taken out below, leaving only the two this proxy
		// starts, one per file.
		List<Thread> earlier = readerThreads();
		FileStreamsProxy proxy = new FileStreamsProxy(out, write(new File(folder, VmLaunch.LOG_FILE_ERR), ""), "ISO-8859-1");
		final List<Thread> readers = readerThreads();
		readers.removeAll(earlier);
		assertEquals(2, readers.size());
		final StringBuffer shown = new StringBuffer();
		proxy.getOutputStreamMonitor().addListener(new IStreamListener() {
			public void streamAppended(String text, IStreamMonitor monitor) {
				shown.append(text);
			}
		});
		// Both readers are in a timed wait, which the test takes as having caught up with the
		// files before one is rewritten.
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return readers.get(0).getState() == Thread.State.TIMED_WAITING && readers.get(1).getState() == Thread.State.TIMED_WAITING;
			}
		});
		// "restarted\n" is 10 characters, shorter than the 25 already there, so the file shrinks
		// and the reader has to start again from its beginning.
		write(out, "restarted\n");
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Exactly "restarted\n": the old line was never shown and the new content was read
				// from offset 0.
				return shown.toString().equals("restarted\n");
			}
		});
		// Stopping the proxy must end both reader threads.
		proxy.stop();
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !readers.get(0).isAlive() && !readers.get(1).isAlive();
			}
		});
	}

	/** The threads that read console files. */
	private static List<Thread> readerThreads() {
		List<Thread> readers = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Reader threads are recognised only by this exact thread name.
			if ("File stream monitor".equals(thread.getName())) {
				readers.add(thread);
			}
		}
		return readers;
	}

	@Test
	public void debugLaunchStartsTomcatInTheGuestShowsItsOutputPublishesAProjectAndTerminateStopsIt() throws Exception {
		// Port 0 lets the system choose a free port; the socket is closed once it is read so that
		// Tomcat can bind the port.
		ServerSocket socket = new ServerSocket(0);
		final URL page = new URL("http://localhost:" + socket.getLocalPort() + "/hello/index.html");
		File serverXml = new File(TOMCAT, "conf/server.xml");
		// Sets the Server element's port to -1 and the HTTP/1.1 connector to the free port;
		// "[-\\d]+" also matches an earlier -1, so the file can be rewritten again on a later run.
		write(serverXml, new String(Files.readAllBytes(serverXml.toPath()), StandardCharsets.UTF_8).replaceFirst("<Server port=\"[-\\d]+\"", "<Server port=\"-1\"")
				.replaceFirst("port=\"\\d+\" protocol=\"HTTP/1.1\"", "port=\"" + socket.getLocalPort() + "\" protocol=\"HTTP/1.1\""));
		socket.close();
		// A local install (guest flag false) whose configuration is the Tomcat conf folder linked
		// into the workspace.
		final IServer server = server("launch", runtime("launch", false, vmx), confFolder());
		final ILaunch launch = server.getLaunchConfiguration(true, null).launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		assertFalse(launch.getDebugTargets()[0].isDisconnected());
		final IProcess process = launch.getProcesses()[0];
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Waits for three things: the started state, a console for the process, and
				// "Server startup in" in that console's text.
				return server.getServerState() == IServer.STATE_STARTED && DebugUITools.getConsole(process) != null
						&& ((TextConsole) DebugUITools.getConsole(process)).getDocument().get().contains("Server startup in");
			}
		});

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("hello");
		project.create(null);
		project.open(null);
		project.getFile("index.html").create(new ByteArrayInputStream("Hello from the guest".getBytes(StandardCharsets.UTF_8)), true, null);
		((IServerWorkingCopy) server).modifyModules(new IModule[] { ServerUtil.getModule(project) }, new IModule[0], null);
		// Publishing to the running server must succeed and leave nothing to publish.
		assertTrue(server.publish(IServer.PUBLISH_INCREMENTAL, new NullProgressMonitor()).isOK());
		assertFalse(server.shouldPublish());
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				try {
					// The "\A" delimiter makes the whole response body one token; an IOException,
					// such as the page not being deployed yet, counts as not ready.
					Scanner answer = new Scanner(page.openStream(), "UTF-8");
					try {
						return answer.useDelimiter("\\A").next().equals("Hello from the guest");
					}
					finally {
						answer.close();
					}
				}
				catch (IOException e) {
					return false;
				}
			}
		});

		// Terminating the launch must bring the server to STOPPED and mark the launch terminated.
		launch.terminate();
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return server.getServerState() == IServer.STATE_STOPPED && launch.isTerminated();
			}
		});
	}

	@Test
	public void cancellingTheLaunchStopsTheServerInTheGuest() throws Exception {
		final IServer server = server("cancel", runtime("cancel", false, vmx), confFolder());
		final File pid = new File(VmRuntimeUtil.getTempFolder(server.getRuntime()), VmLaunch.PID_FILE);
		// Any PID file left by an earlier run is removed, so that the monitor below does not
		// cancel at once.
		pid.delete();
		// The monitor reports cancelled as soon as the PID file appears, which cancels the launch
		// right after the process has started.
		server.getLaunchConfiguration(true, null).launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor() {
			public boolean isCanceled() {
				return pid.isFile();
			}
		});
		// The trimmed PID file text is the process id, and the process is followed through its
		// entry under /proc on this machine.
		final File guestJvm = new File("/proc/" + new String(Files.readAllBytes(pid.toPath()), StandardCharsets.US_ASCII).trim());
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Cancelling must end that process and leave the server STOPPED.
				return !guestJvm.exists() && server.getServerState() == IServer.STATE_STOPPED;
			}
		});
	}

	@Test
	public void wrongVmxPathFailsTheLaunch() throws Exception {
		IServer server = server("wrong-vmx", runtime("wrong-vmx", false, "/no/such/guest.vmx"), confFolder());
		final ILaunchConfiguration configuration = server.getLaunchConfiguration(true, null);
		assertThrows(CoreException.class, new Executable() {
			public void execute() throws Throwable {
				// A .vmx path that does not exist must make even a run-mode launch throw
				// CoreException.
				configuration.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
			}
		});
	}

	@Test
	public void guestInstallValidatesSkipsPublishingAndAnswersFromItsLaunch() throws Exception {
		IRuntimeWorkingCopy runtime = runtime("guest", true, vmx);
		// A path inside the guest; validation must pass even though it does not exist on this
		// machine.
		runtime.setLocation(new org.eclipse.core.runtime.Path("/opt/tc-server-in-guest"));
		assertTrue(runtime.validate(null).isOK());
		// A guest install is saved with no configuration folder.
		IServer server = server("guest", runtime, null);
		// The publish below must clear the publish flag of a guest install.
		assertTrue(server.shouldPublish());
		server.publish(IServer.PUBLISH_INCREMENTAL, null);
		assertFalse(server.shouldPublish());
		TcServerConfiguration configuration = ((VmTcServer) server.loadAdapter(VmTcServer.class, null)).getTomcatConfiguration();
		// No local server.xml is read, so the configuration has no ports and no main port.
		assertTrue(configuration.getServerPorts().isEmpty());
		assertNull(configuration.getMainPort());

		VmTcServerBehaviour behaviour = (VmTcServerBehaviour) server.loadAdapter(VmTcServerBehaviour.class, null);
		// Deployment goes to the runtime's temporary folder.
		assertEquals(VmRuntimeUtil.getTempFolder(runtime).getPath(), behaviour.getServerDeployDirectory().toOSString());
		assertNull(behaviour.getServicabilityInfo(), "no launch, no host");
		// A launch built by hand that carries the guest address and home; it is registered so that
		// the behaviour can find it, and removed in finally so that other tests do not see it.
		Launch launch = new Launch(server.getLaunchConfiguration(true, null), ILaunchManager.RUN_MODE, null);
		launch.setAttribute(VmLaunch.PROPERTY_GUEST_ADDRESS, "guest-host");
		launch.setAttribute(VmLaunch.PROPERTY_GUEST_HOME, "/mnt/hgfs/guest/");
		DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);
		try {
			IServicabilityInfo info = behaviour.getServicabilityInfo();
			// The host comes from the launch attribute; the port and user name come from the
			// behaviour itself.
			assertEquals(Arrays.asList("guest-host", "6969", "admin"), Arrays.asList(info.getHost(), info.getPort(), info.getCredentials(null).getUsername()));
			// The deploy root is the guest home attribute unchanged, trailing slash included.
			assertEquals("/mnt/hgfs/guest/", behaviour.getDeployRoot());
		}
		finally {
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
		}
	}

	/**
	 * An unsaved runtime at the Tomcat home with the given guest flag and .vmx path, and with the
	 * test JVM as its JDK; the id also serves as its name.
	 */
	private static IRuntimeWorkingCopy runtime(String id, boolean guestInstall, String vmxPath) throws CoreException {
		IRuntimeWorkingCopy runtime = ServerCore.findRuntimeType(RUNTIME_TYPE).createRuntime(id, null);
		runtime.setLocation(new org.eclipse.core.runtime.Path(TOMCAT));
		IVmRuntime vm = (IVmRuntime) runtime.loadAdapter(RuntimeDelegate.class, null);
		VmRuntimeUtil.setGuestInstall(vm, guestInstall);
		VmRuntimeUtil.setVmImagePath(vm, vmxPath);
		VmRuntimeUtil.setVmJdk(vm, JAVA);
		return runtime;
	}

	/**
	 * Saves a server of the VM type on the runtime; configuration is null for the guest-install
	 * test.
	 */
	private static IServer server(String id, IRuntime runtime, IFolder configuration) throws CoreException {
		IServerWorkingCopy server = ServerCore.findServerType("com.velrerix.sts.server.tc.vmware.server").createServer(id, null, runtime, null);
		server.setServerConfiguration(configuration);
		return server.save(true, null);
	}

	/** The Tomcat home's conf folder, linked into the workspace as the server's configuration. */
	private static IFolder confFolder() throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Servers");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFolder folder = project.getFolder("tomcat-conf");
		if (!folder.exists()) {
			folder.createLink(new org.eclipse.core.runtime.Path(new File(TOMCAT, "conf").getPath()), IResource.NONE, null);
		}
		return folder;
	}

	/**
	 * Keeps only the last message and type the page set; update does nothing, and run executes the
	 * runnable on the calling thread, so results can be asserted straight after a button press.
	 */
	private static class Handle implements IWizardHandle {

		String message;

		int type;

		public void setMessage(String newMessage, int newType) {
			message = newMessage;
			type = newType;
		}

		public void update() {
		}

		public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws java.lang.reflect.InvocationTargetException, InterruptedException {
			runnable.run(new NullProgressMonitor());
		}
	}
}
