/*
 * Drives the tutorial authoring features through the live workbench: the new-tutorial wizard,
 * switching authoring on and off for a cheat sheet, capturing a step's editors and task context,
 * the tutorial editor and export. createProjects runs once and builds a Java project "demo" plus
 * an empty "tutorials" project. Every test then creates its own folder in "tutorials" with
 * tutorial(), so folder names must differ between tests. Every test that starts authoring runs the
 * same toggle command again before it returns, so the next test starts with authoring off.
 */
package com.velrerix.sts.internal.authoring.tests;

import static com.velrerix.sts.tests.util.UiTestUtil.controlAfter;
import static com.velrerix.sts.tests.util.UiTestUtil.find;
import static com.velrerix.sts.tests.util.UiTestUtil.press;
import static com.velrerix.sts.tests.util.UiTestUtil.waitUntil;
import static com.velrerix.sts.tests.util.UiTestUtil.whenFolderChooserOpens;
import static com.velrerix.sts.tests.util.UiTestUtil.whenShellOpens;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.context.core.ContextCore;
import org.eclipse.mylyn.internal.context.core.ContextCorePlugin;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.velrerix.sts.content.core.ContentManager;
import com.velrerix.sts.internal.authoring.tutorial.AuthorTutorialHandler;
import com.velrerix.sts.internal.authoring.tutorial.AuthorTutorialView;
import com.velrerix.sts.internal.authoring.tutorial.editor.TutorialEditor;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialAction;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData;
import com.velrerix.sts.tests.util.UiTestUtil;

public class TutorialAuthoringTest {

	/**
	 * Shared project that holds one tutorial folder per test; set once in createProjects and only
	 * read afterwards.
	 */
	private static IProject tutorials;

	@BeforeAll
	public static void createProjects() throws Exception {
		// One sample descriptor: the wizard lists it by its name "Pets", and the tests expect its
		// id "sample.pets" in the saved tutorial and descriptor.
		File descriptors = UiTestUtil.write(Files.createTempFile("descriptors", ".xml").toFile(),
				"<descriptors><descriptor id=\"sample.pets\" kind=\"sample\" name=\"Pets\" version=\"1.0\"/></descriptors>");
		// Publishes the temporary file's path under ContentManager.DESCRIPTORS_PROPERTY before any
		// test opens the wizard or editor that lists samples.
		System.setProperty(ContentManager.DESCRIPTORS_PROPERTY, descriptors.getPath());

		IProject demo = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		demo.create(null);
		demo.open(null);
		IProjectDescription description = demo.getDescription();
		// Giving the project the Java nature lets it pass JdtUtils.isJavaProject, which also
		// requires it to be open, so open comes before this.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		demo.setDescription(description, null);
		// Declares src as the source folder and bin as the output folder; the wizard test expects
		// the archive to keep src/Foo.java and leave out bin/Foo.class.
		write(demo.getFile(".classpath"), "<classpath><classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>");
		demo.getFolder("src").create(true, true, null);
		write(demo.getFile("src/Foo.java"), "class Foo {}");
		demo.getFolder("bin").create(true, true, null);
		// Only this file's presence in the output folder matters; its content is plain text.
		write(demo.getFile("bin/Foo.class"), "compiled");

		tutorials = ResourcesPlugin.getWorkspace().getRoot().getProject("tutorials");
		tutorials.create(null);
		tutorials.open(null);
	}

	@Test
	public void wizardCreatesCheatSheetTutorialDataAndProjectArchive() throws Exception {
		// The wizard is looked up by its id in the new-wizard registry and given an empty
		// selection, as the workbench does before showing one.
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("com.velrerix.sts.authoring.NewTutorialWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), wizard);
		// The callback is registered before dialog.open(), which blocks until the dialog closes,
		// so the callback fills in and finishes the wizard from within that modal loop.
		whenShellOpens("New Task-Focused Tutorial", new Consumer<Shell>() {
			public void accept(Shell shell) {
				List<Text> fields = new ArrayList<Text>();
				for (Text text : find(shell, Text.class)) {
					// Read-only texts are skipped, so index 0 is the project field and index 1 is
					// the folder field; together they give the folder tutorials/wizard.
					if ((text.getStyle() & SWT.READ_ONLY) == 0) {
						fields.add(text);
					}
				}
				fields.get(0).setText("tutorials");
				fields.get(1).setText("wizard");
				press(shell, "&Next >");
				((Text) controlAfter(shell, "&Summary:")).setText("Learn pets");
				press(shell, "&Next >");
				List<Table> tables = find(shell, Table.class);
				// On the last page the second-to-last table lists samples and the last lists
				// workspace projects; checking in this order gives projects[0] the sample and
				// projects[1] "demo".
				check(tables.get(tables.size() - 2), "Pets");
				check(tables.get(tables.size() - 1), "demo");
				press(shell, "&Finish");
			}
		});
		dialog.open();

		IFolder folder = tutorials.getFolder("wizard");
		assertTrue(folder.getFile("cheatsheet.xml").exists());
		TutorialData data = new TutorialData(folder.getLocation().toFile());
		data.read();
		assertEquals("Learn pets", data.getTask().getSummary());
		assertEquals("sample.pets", data.getProjects()[0].getSampleProjectId());
		assertEquals("demo", data.getProjects()[1].getName());
		// The workspace project is stored as an archive named after it, so "demo" becomes
		// "demo.zip".
		assertEquals("demo.zip", data.getProjects()[1].getArchiveFileName());
		List<String> entries = entries(data.getFile("demo.zip"));
		assertTrue(entries.contains("src/Foo.java"), entries.toString());
		assertFalse(entries.contains("bin/Foo.class"), entries.toString());
	}

	@Test
	public void authoringRenumbersStepsAndStoppingOpensTheTutorialEditor() throws Exception {
		// The cheat sheet's first item activates step2, and step2 names editors.gz; starting
		// authoring must renumber the items so that item "First" becomes step1 and brings step2's
		// editor file along.
		IFolder folder = tutorial("renumber", "<step id=\"step2\" editor-file=\"editors.gz\"/>");
		startAuthoring(folder);
		assertTrue(TutorialAction.isAuthoring());
		String cheatSheet = read(folder.getFile("cheatsheet.xml").getContents());
		// The two alternatives accept either order of the title and onActivation attributes.
		assertTrue(cheatSheet.matches("(?s).*title=\"First\"[^>]*onActivation=\"step1\".*|.*onActivation=\"step1\"[^>]*title=\"First\".*"), cheatSheet);
		assertTrue(cheatSheet.contains("onActivation=\"step2\""), cheatSheet);
		TutorialData data = read(folder);
		assertEquals("editors.gz", data.getStep("step1").getEditorFileName());
		// The only step was renamed to step1, so nothing is left under step2.
		assertNull(data.getStep("step2"));
		assertTrue(((AuthorTutorialView) page().findView(AuthorTutorialView.VIEW_ID)).isEnabled());

		// The second toggle stops authoring; the test expects it to open the tutorial editor and
		// close the Author Tutorial view.
		toggleAuthoring();
		assertFalse(TutorialAction.isAuthoring());
		assertTrue(page().getActiveEditor() instanceof TutorialEditor);
		assertNull(page().findView(AuthorTutorialView.VIEW_ID));
	}

	@Test
	public void capturedEditorsAndContextAreNamedByTheStepAndRemoved() throws Exception {
		IFolder folder = tutorial("capture", "");
		// As the assertions below use them, the toolbars are: 0 captures editors, 1 removes them,
		// 2 captures context, 3 removes it.
		List<ToolBar> toolBars = authorFirstStep(folder);

		click(toolBars.get(0));
		String editors = read(folder).getStep("step1").getEditorFileName();
		// The editor file is gzip text that names the open Foo.java.
		assertTrue(read(new GZIPInputStream(new FileInputStream(new File(folder.getLocation().toFile(), editors)))).contains("Foo.java"));
		click(toolBars.get(2));
		TutorialData.TutorialStep step = read(folder).getStep("step1");
		assertEquals("replace", step.getContextMode());
		// The context file is a zip; its first entry's text holds the handle of the file opened in
		// authorFirstStep.
		ZipInputStream context = new ZipInputStream(new FileInputStream(new File(folder.getLocation().toFile(), step.getContextFileName())));
		context.getNextEntry();
		assertTrue(read(context).contains("/demo/src/Foo.java"));

		// Removing both captures must clear both file names from the step.
		click(toolBars.get(1));
		click(toolBars.get(3));
		assertNull(read(folder).getStep("step1").getEditorFileName());
		assertNull(read(folder).getStep("step1").getContextFileName());
		toggleAuthoring();
	}

	@Test
	public void contextThatCannotBeCopiedIsNotSavedToTheStep() throws Exception {
		IFolder folder = tutorial("uncopied", "");
		List<ToolBar> toolBars = authorFirstStep(folder);
		// Replacing the active context's store file with a directory of the same path makes the
		// context capture fail.
		File store = ContextCorePlugin.getContextStore().getFileForContext(ContextCore.getContextManager().getActiveContext().getHandleIdentifier());
		store.delete();
		store.mkdirs();
		try {
			click(toolBars.get(2));
			TutorialData.TutorialStep step = read(folder).getStep("step1");
			// A failed capture may leave the step out of the file or leave it with no context file
			// name; both pass.
			assertTrue(step == null || step.getContextFileName() == null, "the step names no context file");
		}
		finally {
			// The directory is empty, so delete() removes it and a later test's context store can
			// be written again.
			store.delete();
			toggleAuthoring();
		}
	}

	@Test
	public void viewContextLinkOpensTheActiveTaskOnItsContextPage() throws Exception {
		authorFirstStep(tutorial("view", ""));
		try {
			// Sends Return as a key press to the hyperlink, which activates it from the keyboard.
			for (Hyperlink link : find(page().getWorkbenchWindow().getShell(), Hyperlink.class)) {
				if ("View Context".equals(link.getText())) {
					Event event = new Event();
					event.character = '\r';
					link.notifyListeners(SWT.KeyDown, event);
				}
			}
			// The link opens the active task in a task editor, and the test expects its active
			// page to be the context page.
			IFormPage contextPage = ((TaskEditor) page().getActiveEditor()).getActivePageInstance();
			assertEquals("Context", contextPage.getTitle());
			List<String> elements = new ArrayList<String>();
			for (Label label : find((Composite) contextPage.getPartControl(), Label.class)) {
				elements.add(label.getText());
			}
			assertTrue(elements.contains("/demo/src/Foo.java"), elements.toString());
			// Closed without saving so later tests start with a different active editor.
			page().closeEditor(page().getActiveEditor(), false);
		}
		finally {
			toggleAuthoring();
		}
	}

	/** Starts authoring the tutorial, runs its first step with a Java editor open and answers the Author Tutorial view's step tools. */
	private static List<ToolBar> authorFirstStep(IFolder folder) throws Exception {
		// Authoring must be on before the step runs so that the view offers step tools.
		startAuthoring(folder);
		// Runs step1 as the cheat sheet would, so "First" becomes the step that the view shows.
		new TutorialAction().run(new String[] { "step1" }, null);
		IFile foo = ResourcesPlugin.getWorkspace().getRoot().getProject("demo").getFile("src/Foo.java");
		// Opening Foo.java gives the editor capture something to record and puts the file into the
		// active task's context.
		IDE.openEditor(page(), foo);
		page().showView(AuthorTutorialView.VIEW_ID);
		List<ToolBar> toolBars = null;
		// The tools sit in the same parent as the "Step: First" label; if no such label is found
		// the result stays null.
		for (Label label : find(page().getWorkbenchWindow().getShell(), Label.class)) {
			if ("Step: First".equals(label.getText())) {
				toolBars = find(label.getParent(), ToolBar.class);
			}
		}
		return toolBars;
	}

	@Test
	public void editorSavesDescriptorWithKindAndDependenciesAndRepacksAProject() throws Exception {
		// A step of another tutorial ran last; the editor still edits its own tutorial.
		startAuthoring(tutorial("other", ""));
		// Runs a step of the other tutorial, then stops authoring, so that tutorial's step ran
		// last.
		new TutorialAction().run(new String[] { "step1" }, null);
		toggleAuthoring();
		IFolder folder = tutorial("editor", "<project name=\"demo\"/>");
		// The editor id is passed explicitly so tutorial.xml opens in the tutorial editor.
		TutorialEditor editor = (TutorialEditor) IDE.openEditor(page(), folder.getFile("tutorial.xml"), TutorialEditor.ID_EDITOR);
		Composite form = (Composite) editor.getActivePageInstance().getPartControl();
		((Text) controlAfter(form, "ID:")).setText("tut.pets");
		((Text) controlAfter(form, "Version:")).setText("2.0.0");
		assertTrue(editor.isDirty());
		editor.doSave(null);
		// Saving writes kind "tutorial" and a dependency on the sample project that tutorial()
		// declares.
		TutorialData data = read(folder);
		assertEquals("tut.pets", data.getDescriptor().getId());
		assertEquals("tutorial", data.getDescriptor().getKind());
		assertEquals("sample.pets", data.getDescriptor().getDependencies().get(0).getId());

		Table projects = find(form, Table.class).get(0);
		// Row 1 is the "demo" project and row 0 is the sample; setSelection fires no event, so the
		// Selection listener is notified by hand.
		projects.setSelection(1);
		projects.notifyListeners(SWT.Selection, new Event());
		final Button repack = find(form, Button.class).get(0);
		// Repack is used only once the selection has enabled it; the test waits for that state
		// before pressing.
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return repack.isEnabled();
			}
		});
		press(form, "Repack");
		assertTrue(new File(folder.getLocation().toFile(), "demo.zip").isFile());
	}

	@Test
	public void exportLinkPackagesTheTutorialIntoTheChosenFolder() throws Exception {
		IFolder folder = tutorial("export", "");
		TutorialEditor editor = (TutorialEditor) IDE.openEditor(page(), folder.getFile("tutorial.xml"), TutorialEditor.ID_EDITOR);
		Composite form = (Composite) editor.getActivePageInstance().getPartControl();
		File dest = Files.createTempDirectory("export").toFile();
		// Queues the folder that the next folder chooser returns, before the link opens it.
		whenFolderChooserOpens(dest.getPath());
		final String[] message = new String[1];
		whenShellOpens("Export Tutorial", new Consumer<Shell>() {
			public void accept(Shell shell) {
				// The second label of the dialog holds its message; it is read before OK closes
				// the shell.
				message[0] = find(shell, Label.class).get(1).getText();
				press(shell, "OK");
			}
		});
		for (Link link : find(form, Link.class)) {
			if (link.getText().contains("Export tutorial")) {
				link.notifyListeners(SWT.Selection, new Event());
			}
		}
		// Named from the descriptor's id and version: "tut", "-", "1.0.0" gives tut-1.0.0.zip.
		File zip = new File(dest, "tut-1.0.0.zip");
		assertEquals("The tutorial was exported to " + zip.getAbsolutePath() + ".", message[0]);
		List<String> entries = entries(zip);
		assertTrue(entries.contains("tutorial.xml") && entries.contains("cheatsheet.xml"), entries.toString());
	}

	/**
	 * Returns the entry names in archive order and closes the stream even if reading fails.
	 */
	private static List<String> entries(File file) throws Exception {
		List<String> entries = new ArrayList<String>();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
		try {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				entries.add(entry.getName());
			}
		}
		finally {
			zip.close();
		}
		return entries;
	}

	/**
	 * Reads the stream to its end, closes it, and decodes the bytes as UTF-8.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		}
		finally {
			in.close();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * The cheat sheet's first item activates step2 and the tutorial declares the sample project;
	 * steps is inserted as raw XML. Creating the folder fails if it already exists, so each name
	 * can be used only once.
	 */
	private static IFolder tutorial(String name, String steps) throws Exception {
		IFolder folder = tutorials.getFolder(name);
		folder.create(true, true, null);
		write(folder.getFile("cheatsheet.xml"), "<?xml version=\"1.0\"?><cheatsheet title=\"T\"><intro><description>i</description></intro>"
				+ "<item title=\"First\" onActivation=\"step2\"><description>a</description></item>"
				+ "<item title=\"Second\"><description>b</description></item></cheatsheet>");
		write(folder.getFile("tutorial.xml"), "<tutorial><descriptor id=\"tut\" version=\"1.0.0\"/><task summary=\"Tutorial task\"/>"
				+ "<project sample-id=\"sample.pets\"/>" + steps + "</tutorial>");
		return folder;
	}

	private static void startAuthoring(IFolder folder) throws Exception {
		// The cheat sheet editor must be open so the command has a tutorial to author.
		IDE.openEditor(page(), folder.getFile("cheatsheet.xml"));
		toggleAuthoring();
	}

	private static void toggleAuthoring() throws Exception {
		// The same command starts authoring when it is off and stops it when it is on.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(AuthorTutorialHandler.COMMAND_ID, null);
	}

	/**
	 * Reads the tutorial from disk again, so it sees what the UI last saved.
	 */
	private static TutorialData read(IFolder folder) throws Exception {
		TutorialData data = new TutorialData(folder.getLocation().toFile());
		data.read();
		return data;
	}

	/**
	 * setChecked fires no event, so a Selection event with detail CHECK is sent to mimic the
	 * user's click; throws if no item has the text.
	 */
	private static void check(Table table, String text) {
		for (TableItem item : table.getItems()) {
			if (text.equals(item.getText())) {
				item.setChecked(true);
				Event event = new Event();
				event.detail = SWT.CHECK;
				event.item = item;
				table.notifyListeners(SWT.Selection, event);
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	private static void click(ToolBar toolBar) {
		// Each step tool bar is clicked through its first item only.
		toolBar.getItem(0).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Fails if the file exists; the true flag only forces past a workspace that is out of sync
	 * with disk.
	 */
	private static void write(IFile file, String contents) throws Exception {
		file.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

}
