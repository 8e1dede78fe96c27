/*
 * Tests runtime error analysis end to end: updating the knowledge base from a server, dashboard
 * search, console actions, authoring an analysis in a task editor, and reading analysis XML back.
 * startKnowledgeBaseServer serves a two-entry zip at /kb.zip on a free loopback port, counts each
 * non-HEAD request in downloads, and points the knowledge-base resource property at that URL and
 * the repository property at a temporary directory where submitted analyses are written. Those
 * properties and the counter are static state shared by all tests; the update test reads downloads
 * as an absolute count.
 */
package com.velrerix.sts.internal.runtimeerroranalysis.tests;

import static com.velrerix.sts.tests.util.UiTestUtil.controlAfter;
import static com.velrerix.sts.tests.util.UiTestUtil.find;
import static com.velrerix.sts.tests.util.UiTestUtil.press;
import static com.velrerix.sts.tests.util.UiTestUtil.waitUntil;
import static com.velrerix.sts.tests.util.UiTestUtil.whenShellOpens;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.TextConsolePage;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.part.PageBookView;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velrerix.sts.core.ResourceProvider;
import com.velrerix.sts.internal.ide.ui.editors.DashboardEditorInput;
import com.velrerix.sts.internal.ide.ui.editors.MultiPageDashboardEditor;
import com.velrerix.sts.internal.ide.ui.util.IdeUiUtils;
import com.velrerix.sts.internal.runtimeerroranalysis.RuntimeErrorAnalysisPlugin;
import com.velrerix.sts.internal.runtimeerroranalysis.core.RuntimeErrorAnalysis;
import com.velrerix.sts.internal.runtimeerroranalysis.core.RuntimeErrorAnalysisKnowledgeBase;
import com.velrerix.sts.internal.runtimeerroranalysis.core.XmlRuntimeErrorAnalysisExternalizer;
import com.velrerix.sts.internal.runtimeerroranalysis.ui.DashboardKnowledgeBasePage;
import com.velrerix.sts.internal.runtimeerroranalysis.ui.RuntimeErrorAnalysisPreviewPage;

public class RuntimeErrorAnalysisTest {

	/**
	 * A log line that the knowledge base's classpath analysis matches; the dashboard test searches
	 * for it and expects the class name in the detail.
	 */
	private static final String CLASS_NOT_FOUND = "java.lang.ClassNotFoundException: com.acme.Foo";

	private static HttpServer server;

	/**
	 * Number of requests that fetched the zip body; HEAD requests do not count.
	 */
	private static int downloads;

	/**
	 * Directory that submitted analyses are written to, one file per task id.
	 */
	private static File repository;

	@BeforeAll
	public static void startKnowledgeBaseServer() throws Exception {
		// Two entries under kb/; analysisXml uses each summary as its own pattern too.
		final byte[] zip = zip("kb/address-in-use.xml", analysisXml("Another process holds the port"),
				"kb/no-such-method.xml", analysisXml("A library has the wrong version"));
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/kb.zip", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Every response carries the same Last-Modified value, so a second update can tell
				// that nothing changed.
				exchange.getResponseHeaders().set("Last-Modified", "Wed, 21 Oct 2026 07:28:00 GMT");
				if ("HEAD".equals(exchange.getRequestMethod())) {
					// Length -1 sends headers only, with no body.
					exchange.sendResponseHeaders(200, -1);
				} else {
					downloads++;
					exchange.sendResponseHeaders(200, zip.length);
					exchange.getResponseBody().write(zip);
				}
				exchange.close();
			}
		});
		server.start();
		// The server URL goes under the prefixed knowledge-base resource name, before the plugin's
		// knowledge base is first used below.
		System.setProperty(ResourceProvider.PROPERTY_PREFIX + RuntimeErrorAnalysisKnowledgeBase.RESOURCE_KNOWLEDGE_BASE,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/kb.zip");
		repository = Files.createTempDirectory("kb-repository").toFile();
		System.setProperty(ResourceProvider.PROPERTY_PREFIX + IdeUiUtils.RESOURCE_KNOWLEDGE_BASE_REPOSITORY,
				repository.toURI().toString());
	}

	@AfterAll
	public static void stopKnowledgeBaseServer() {
		// Stops the server at once, without waiting for exchanges to finish.
		server.stop(0);
	}

	@Test
	public void packagedKnowledgeBaseIsUpdatedFromServerOnlyWhenChanged() throws Exception {
		// Before any update only the packaged analyses are present, including the port analysis.
		RuntimeErrorAnalysisKnowledgeBase knowledgeBase = RuntimeErrorAnalysisPlugin.getDefault().getKnowledgeBase();
		assertTrue(summaries(knowledgeBase).contains("The server's port is used by another process"));

		// After one update both downloaded summaries are present, the packaged port summary is
		// gone, and the classpath one remains: the download replaces some packaged analyses but
		// not all of them.
		assertTrue(knowledgeBase.update(new NullProgressMonitor()).isOK());
		List<String> summaries = summaries(knowledgeBase);
		assertTrue(summaries.contains("Another process holds the port"), summaries.toString());
		assertTrue(summaries.contains("A library has the wrong version"));
		assertFalse(summaries.contains("The server's port is used by another process"));
		assertTrue(summaries.contains("A class is missing from the classpath"));
		assertEquals(1, downloads);

		// A second update must download nothing and report INFO, because the server's
		// Last-Modified has not changed.
		IStatus second = knowledgeBase.update(new NullProgressMonitor());
		assertEquals(IStatus.INFO, second.getSeverity());
		assertEquals("The knowledge base is already up to date.", second.getMessage());
		assertEquals(1, downloads);
	}

	@Test
	public void dashboardSearchShowsMatchingProblemWithAnalysisAndDetail() throws Exception {
		DashboardKnowledgeBasePage kbPage = openKnowledgeBasePage();
		// Only the exception line should become a problem; the INFO line and the stack frame must
		// not.
		kbPage.setLogOutputText("INFO starting\n" + CLASS_NOT_FOUND + "\n\tat java.net.URLClassLoader");
		press((Composite) kbPage.getPartControl(), "Search for Analyses");

		TreeItem problem = resultTree(kbPage).getItem(0);
		assertEquals(CLASS_NOT_FOUND, problem.getText());
		TreeItem analysis = problem.getItem(0);
		assertEquals("A class is missing from the classpath", analysis.getText());
		// The detail shows the captured class name in bold, so the analysis fills it in from the
		// matched line.
		waitForDetail((Composite) kbPage.getPartControl(), "The class <b>com.acme.Foo</b> could not be loaded.");

		press((Composite) kbPage.getPartControl(), "Clear");
		// Searching after Clear shows a single placeholder row instead of an empty tree.
		press((Composite) kbPage.getPartControl(), "Search for Analyses");
		assertEquals("No Results Found", resultTree(kbPage).getItem(0).getText());
	}

	@Test
	public void consoleActionAnalysesTheConsoleOutput() throws Exception {
		IConsoleView view = showConsole("INFO starting\njava.lang.OutOfMemoryError: Java heap space\n");
		// The action should open the dashboard's knowledge base page, search the console text, and
		// leave that page active.
		runConsoleAction(view, "com.velrerix.sts.internal.runtimeerroranalysis.viewAnalyses");

		DashboardKnowledgeBasePage kbPage = (DashboardKnowledgeBasePage) ((MultiPageDashboardEditor) page()
				.getActiveEditor()).getActivePageInstance();
		TreeItem problem = resultTree(kbPage).getItem(0);
		assertEquals("java.lang.OutOfMemoryError: Java heap space", problem.getText());
		assertEquals("The JVM ran out of memory", problem.getItem(0).getText());
	}

	@Test
	public void authoredAnalysisIsValidatedSavedPreviewedAndSubmitted() throws Exception {
		String line = "java.lang.ClassNotFoundException: com.acme.Baz";
		IConsoleView view = showConsole("INFO deploying\n" + line + "\n");
		TextConsolePage consolePage = (TextConsolePage) ((PageBookView) view).getCurrentPage();
		// Selecting just the exception line makes it the new analysis's sample log output.
		consolePage.getViewer().setSelectedRange(consolePage.getViewer().getDocument().get().indexOf(line), line.length());
		runConsoleAction(view, "com.velrerix.sts.internal.runtimeerroranalysis.newAnalysis");

		TaskEditor editor = (TaskEditor) page().getActiveEditor();
		IFormPage author = editor.findPage("id");
		CTabFolder tabs = (CTabFolder) author.getPartControl().getParent();
		assertEquals("Author", tabs.getItem(0).getText());
		assertEquals("Preview", tabs.getItem(1).getText());
		Composite form = (Composite) author.getPartControl();
		assertEquals(line, ((StyledText) controlAfter(form, "Sample log output containing the runtime error message:")).getText());

		// Both refusals happen with the terms accepted, so only the form's own checks reject them:
		// first the empty summary, then a pattern that does not match the sample.
		assertEquals("Please provide a brief summary.", submitRefusal(form));
		((Text) controlAfter(form, "Short summary of suggested problem and solution:")).setText("Missing class");
		StyledText pattern = patternField(form);
		pattern.setText("NoSuchMethodError: (.*)");
		assertEquals("The specified regular expression does not match the log output.", submitRefusal(form));

		// The group captures com.acme.Baz, and the preview replaces $1 in the details with it.
		pattern.setText("java\\.lang\\.ClassNotFoundException: ([\\w.]+)");
		((StyledText) controlAfter(form, "Problem Detail (Supports HTML formatting):")).setText("The class $1 is missing.");
		((StyledText) controlAfter(form, "Solution Detail (Supports HTML formatting):")).setText("Add $1.");
		editor.doSave(new NullProgressMonitor());
		TaskEditorInput input = (TaskEditorInput) editor.getEditorInput();
		// Saving stores the analysis as XML in the task's description attribute, which is parsed
		// back here.
		String description = input.getTaskData().getRoot().getAttribute(TaskAttribute.DESCRIPTION).getValue();
		RuntimeErrorAnalysis saved = new XmlRuntimeErrorAnalysisExternalizer().createRuntimeErrorAnalysisFromXmlString(description);
		assertEquals("Missing class", saved.getSolutionSummary());
		assertEquals("java\\.lang\\.ClassNotFoundException: ([\\w.]+)", saved.getRegExpPattern());
		assertEquals(line, saved.getSampleConsoleLogOutput());
		assertFalse(editor.isDirty());

		IFormPage preview = editor.setActivePage(RuntimeErrorAnalysisPreviewPage.PAGE_ID);
		TreeItem problem = find((Composite) preview.getPartControl(), Tree.class).get(0).getItem(0);
		assertEquals(line, problem.getText());
		assertEquals("Missing class", problem.getItem(0).getText());
		// The detail browser fills in after the page is shown, so the test waits for it.
		waitForDetail((Composite) preview.getPartControl(), "The class com.acme.Baz is missing.");

		editor.setActivePage("id");
		// Ticked only after the save, so the submit must save the accepted terms itself.
		acceptTerms(form, true);
		press(form, "Submit");
		// Submitting gives the task id 1 and writes repository/1.xml.
		assertEquals("1", input.getTask().getTaskId());
		String submitted = new String(Files.readAllBytes(new File(repository, "1.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(submitted.contains("Missing class"), submitted);
		// The submitted file holds the analysis XML as escaped text, so its tags appear with &lt;
		// and &gt;.
		assertTrue(submitted.contains("&lt;AuthorTermsAccepted&gt;true"), submitted);
	}

	@Test
	public void analysesWithEmptySummaryAndAffiliationOrAnotherEncodingAreReadBack() throws Exception {
		// Round trip through the externalizer: a new analysis with an empty affiliation must come
		// back with both the summary and the affiliation as empty strings.
		XmlRuntimeErrorAnalysisExternalizer externalizer = new XmlRuntimeErrorAnalysisExternalizer();
		RuntimeErrorAnalysis analysis = new RuntimeErrorAnalysis();
		analysis.setAuthorAffiliation("");
		RuntimeErrorAnalysis read = externalizer.createRuntimeErrorAnalysisFromXmlString(externalizer.generateXmlString(analysis));
		assertEquals(Arrays.asList("", ""), Arrays.asList(read.getSolutionSummary(), read.getAuthorAffiliation()));

		// The declared ISO-8859-1 encoding must be honoured when the string is parsed, so é is
		// read back correctly.
		String latin1 = analysisXml("Caf\u00e9 closed").replace("<?xml version=\"1.0\"?>", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		assertEquals("Caf\u00e9 closed", externalizer.createRuntimeErrorAnalysisFromXmlString(latin1).getSolutionSummary());
	}

	private static String submitRefusal(Composite form) {
		// The handler is registered before Submit is pressed, because the error dialog opens
		// during the press; blank labels are skipped and OK closes the dialog.
		final List<String> messages = new ArrayList<String>();
		whenShellOpens("Submit Error", new Consumer<Shell>() {
			public void accept(Shell shell) {
				for (Label label : find(shell, Label.class)) {
					if (label.getText().length() > 0) {
						messages.add(label.getText());
					}
				}
				press(shell, "OK");
			}
		});
		// Terms are ticked so only the form's own checks can refuse, then cleared again so later
		// steps start unticked.
		acceptTerms(form, true);
		press(form, "Submit");
		acceptTerms(form, false);
		// The last non-blank label is taken as the dialog's message.
		return messages.get(messages.size() - 1);
	}

	/** Ticks or clears the terms checkbox as a user's click does. */
	private static void acceptTerms(Composite form, boolean accept) {
		for (Button button : find(form, Button.class)) {
			if (button.getText().startsWith("I ACCEPT")) {
				// setSelection fires no event, so Selection is notified to run the form's
				// listener.
				button.setSelection(accept);
				button.notifyListeners(SWT.Selection, null);
			}
		}
	}

	private static StyledText patternField(Composite form) {
		for (Label label : find(form, Label.class)) {
			if (label.getText().startsWith("Regular expression to match output above.")) {
				// The field is the control that follows the label's parent composite among that
				// composite's siblings.
				Control[] siblings = label.getParent().getParent().getChildren();
				for (int i = 0; i < siblings.length - 1; i++) {
					if (siblings[i] == label.getParent()) {
						return (StyledText) siblings[i + 1];
					}
				}
			}
		}
		// Reached when no label has the prefix or its parent is the last sibling.
		throw new AssertionError("no pattern field");
	}

	private static IConsoleView showConsole(final String text) throws Exception {
		// Each call adds a new console named "Server" to the console manager.
		final MessageConsole console = new MessageConsole("Server", null);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		console.newMessageStream().print(text);
		final IConsoleView view = (IConsoleView) page().showView(IConsoleConstants.ID_CONSOLE_VIEW);
		view.display(console);
		// Waits until the document holds all the printed text and the view shows a text console
		// page, since the callers read both straight away.
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return console.getDocument().get().equals(text) && ((PageBookView) view).getCurrentPage() instanceof TextConsolePage;
			}
		});
		return view;
	}

	/** Runs the action that 003 contributes to the Console view's menu, as the user picks it. */
	private static void runConsoleAction(IConsoleView view, String id) {
		// Finds the contribution by id in the view's menu and requires the action to be enabled
		// before it runs.
		IAction action = ((ActionContributionItem) ((IViewPart) view).getViewSite().getActionBars().getMenuManager().find(id)).getAction();
		assertTrue(action.isEnabled());
		action.run();
	}

	/** Waits until the detail browser of the page shows the text. */
	private static void waitForDetail(Composite page, final String text) {
		final Browser browser = find(page, Browser.class).get(0);
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return browser.getText().contains(text);
			}
		});
	}

	private static DashboardKnowledgeBasePage openKnowledgeBasePage() throws Exception {
		// Opens the dashboard with its shared input, then switches to the knowledge base page and
		// returns it.
		MultiPageDashboardEditor editor = (MultiPageDashboardEditor) page().openEditor(DashboardEditorInput.INSTANCE,
				MultiPageDashboardEditor.EDITOR_ID);
		return (DashboardKnowledgeBasePage) editor.setActivePage(DashboardKnowledgeBasePage.PAGE_ID);
	}

	private static Tree resultTree(DashboardKnowledgeBasePage kbPage) {
		// The results are in the first tree on the page.
		return find((Composite) kbPage.getPartControl(), Tree.class).get(0);
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Collects each analysis's summary, in the order the knowledge base returns them.
	 */
	private static List<String> summaries(RuntimeErrorAnalysisKnowledgeBase knowledgeBase) {
		List<String> summaries = new ArrayList<String>();
		for (RuntimeErrorAnalysis analysis : knowledgeBase.getErrorAnalyses()) {
			summaries.add(analysis.getSolutionSummary());
		}
		return summaries;
	}

	private static String analysisXml(String summary) {
		// The summary is inserted unescaped and doubles as the CDATA pattern, so it must not
		// contain markup or "]]>".
		return "<?xml version=\"1.0\"?><RuntimeErrorAnalysis><Summary>" + summary + "</Summary>"
				+ "<RegExpPattern><![CDATA[" + summary + "]]></RegExpPattern><ProblemDetailHtml><![CDATA[p]]></ProblemDetailHtml>"
				+ "<SolutionDetailHtml><![CDATA[s]]></SolutionDetailHtml>"
				+ "<AdditionalResourcesDetailHtml><![CDATA[a]]></AdditionalResourcesDetailHtml></RuntimeErrorAnalysis>";
	}

	/**
	 * Arguments alternate entry name and content; an odd count makes the last name index past the
	 * end of the array.
	 */
	private static byte[] zip(String... namesAndContents) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndContents.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndContents[i]));
			zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		zip.close();
		return bytes.toByteArray();
	}

}
