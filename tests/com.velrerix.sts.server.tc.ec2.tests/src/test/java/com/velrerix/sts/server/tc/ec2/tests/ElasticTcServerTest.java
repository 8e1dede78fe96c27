/*
 * Tests a cluster server type whose runtime runs on EC2 instances, driving it through the server
 * framework's API and then reading back the commands and files that RemoteCommandUtils reports for
 * each RunningInstance. One test starts a two-instance cluster in debug mode and checks the
 * install and start commands each instance got. It then publishes a project and checks the
 * commands appended after them, along with the contents of the uploaded war. The other test opens
 * the runtime's wizard from its registered fragment and checks that Finish follows the licence
 * checkbox.
 */
package com.velrerix.sts.server.tc.ec2.tests;

import static com.velrerix.sts.tests.util.UiTestUtil.find;
import static com.velrerix.sts.tests.util.UiTestUtil.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.ui.internal.wizard.TaskWizard;
import org.eclipse.wst.server.ui.wizard.WizardFragment;
import org.junit.jupiter.api.Test;

import com.amazonaws.ec2.model.RunningInstance;
import com.amazonaws.eclipse.ec2.RemoteCommandUtils;
import com.amazonaws.eclipse.wtp.tomcat.TomcatClusterBehavior;
import com.velrerix.sts.server.tc.ec2.ui.Activator;

public class ElasticTcServerTest {

	/**
	 * Used both to create runtimes and to pick the wizard fragment whose typeIds attribute equals
	 * it exactly.
	 */
	private static final String RUNTIME_TYPE = "com.velrerix.sts.server.tc.ec2.runtime";

	/**
	 * Server folder expected on each instance; it ends in a slash, so "bin/catalina.sh",
	 * "webapps/..." and "logs/..." are appended to it directly.
	 */
	private static final String TC = "/opt/springsource/tcServer-6.0/tomcat-6.0.19.A/";

	/** The module's name holds a quote and a space, which the remote shell must take literally. */
	@Test
	public void debugStartRunsTcServerOnEachInstanceAndPublishingAWarRestartsIt() throws Exception {
		IRuntimeWorkingCopy runtime = ServerCore.findRuntimeType(RUNTIME_TYPE).createRuntime("ec2", null);
		// An empty temporary folder, so the runtime location exists but holds no configuration to
		// import.
		runtime.setLocation(new org.eclipse.core.runtime.Path(Files.createTempDirectory("no-conf").toString()));
		// the runtime has no conf/server.xml: the failed import must not fail the server's creation
		IServerWorkingCopy copy = ServerCore.findServerType("com.velrerix.sts.server.tc.ec2.cluster").createServer("cluster", null, runtime, null);
		// The cluster size; the assertion after the launch expects exactly this many instances.
		copy.setAttribute("instances", 2);
		// The quote in "it's shop" is what the shell quoting of the publish commands is checked
		// against.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("it's shop");
		project.create(null);
		project.open(null);
		project.getFile("index.jsp").create(new ByteArrayInputStream("<html/>".getBytes()), true, null);
		// The project becomes the server's only module, which is what makes the publish below send
		// a war.
		copy.modifyModules(new IModule[] { ServerUtil.getModule(project) }, new IModule[0], null);
		IServer server = copy.save(true, null);

		server.getLaunchConfiguration(true, null).launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		assertEquals(IServer.STATE_STARTED, server.getServerState());
		// The instances come from the behaviour adapter's cluster, not from the server API.
		List<RunningInstance> instances = ((TomcatClusterBehavior) server.loadAdapter(TomcatClusterBehavior.class, null)).getCluster().getInstances();
		assertEquals(2, instances.size());
		String install = "cd /root && ./install --I_accept_the_license";
		// A debug launch is expected to run catalina.sh with "jpda start" and a JPDA_ADDRESS, not
		// a plain start.
		String start = "JPDA_ADDRESS=443 JAVA_HOME=/usr/lib/jvm/java-6-sun-1.6.0.10 " + TC + "bin/catalina.sh jpda start";
		for (RunningInstance instance : instances) {
			assertEquals("ami-5db55334", instance.getImageId());
			// Before any publish, each instance has exactly these two commands, in this order.
			assertEquals(Arrays.asList(install, start), RemoteCommandUtils.getCommands(instance));
		}

		server.publish(IServer.PUBLISH_INCREMENTAL, null);
		// A single incremental publish must leave the server with nothing left to publish.
		assertFalse(server.shouldPublish());
		// Single-quote escaping traced: "it's shop" becomes 'it'\''s shop' (close the quote, an
		// escaped quote, reopen), so the path stays one shell word despite its space and quote.
		String dir = "'" + TC + "webapps/it'\\''s shop'";
		for (RunningInstance instance : instances) {
			// The list accumulates: the two start commands stay first, then the publish adds an
			// unzip into the webapp folder, a touch of every jsp file, a background fuser kill on
			// catalina.out, and install and start again, seven commands in all.
			assertEquals(Arrays.asList(install, start, "/usr/bin/unzip -o -q '/tmp/it'\\''s shop.war' -d " + dir,
					"/usr/bin/find " + dir + " -type f -name '*jsp' -exec touch \"{}\" \\;",
					"nohup /bin/fuser -k " + TC + "logs/catalina.out &", install, start), RemoteCommandUtils.getCommands(instance));
			// Uploaded files are keyed by the plain path, without shell quoting, because this is a
			// file map rather than a command line.
			byte[] war = RemoteCommandUtils.getFiles(instance).get("/tmp/it's shop.war");
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(war));
			Set<String> entries = new HashSet<String>();
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				entries.add(entry.getName());
			}
			// The war must carry index.jsp at its root; the message lists the entries that were
			// found.
			assertTrue(entries.contains("index.jsp"), entries.toString());
		}
	}

	@Test
	public void licencePageKeepsTheWizardFromFinishingUntilTheLicenceIsAccepted() throws Exception {
		// A home holding only bin/bootstrap.jar is enough for the location to pass, so the licence
		// is left as the only thing that keeps Finish off.
		File home = Files.createTempDirectory("tc-server").toFile();
		new File(home, "bin").mkdirs();
		new File(home, "bin/bootstrap.jar").createNewFile();
		IRuntimeWorkingCopy runtime = ServerCore.findRuntimeType(RUNTIME_TYPE).createRuntime("licence", null);
		runtime.setLocation(new org.eclipse.core.runtime.Path(home.toString()));
		TaskModel model = new TaskModel();
		model.putObject(TaskModel.TASK_RUNTIME, runtime);
		WizardFragment fragment = null;
		// Keeps the last fragment whose typeIds equals the runtime type exactly; if none matches,
		// fragment stays null.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.wst.server.ui.wizardFragments")) {
			if (RUNTIME_TYPE.equals(element.getAttribute("typeIds"))) {
				fragment = (WizardFragment) element.createExecutableExtension("class");
			}
		}
		WizardDialog dialog = new WizardDialog(null, new TaskWizard("New Runtime", fragment, model));
		// Non-blocking, so the test goes on driving the dialog on this same thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Shell shell = dialog.getShell();
			// The first Text control of the dialog must show exactly the licence text from the
			// Activator.
			assertEquals(Activator.getDefault().getLicenseText(), find(shell, Text.class).get(0).getText());
			assertTrue(Activator.getDefault().getLicenseText().contains("License Agreement"));
			Button finish = button(shell, IDialogConstants.FINISH_LABEL);
			assertFalse(finish.isEnabled(), "the other pages are complete, the licence is not accepted");
			String accept = "I accept the terms of the license agreement";
			// Checks the acceptance box by pressing the control labelled with this text.
			press(shell, accept);
			assertTrue(finish.isEnabled());
			Button box = button(shell, accept);
			// SWT's setSelection sends no Selection event, so the listener is notified by hand to
			// make the page react to the unchecking.
			box.setSelection(false);
			box.notifyListeners(SWT.Selection, null);
			assertFalse(finish.isEnabled(), "withdrawing the acceptance stops the wizard again");
		}
		finally {
			// Closed in finally so that a failed assertion does not leave the dialog open for
			// later tests.
			dialog.close();
		}
	}

	/**
	 * Returns the first Button in the shell whose label equals text exactly; otherwise it throws
	 * an AssertionError that names the missing label.
	 */
	private static Button button(Shell shell, String text) {
		for (Button button : find(shell, Button.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
