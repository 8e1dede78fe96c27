/*
 * Builds a preview page that turns the analysis being authored into a results list with one
 * problem and one analysis, and shows it through the same master-detail controller the dashboard
 * uses. createFormContent lays out the header and the controller's tree and browser. Each later
 * activation rebuilds the list from the authoring page's current analysis. showPreview relies on
 * those widgets already existing.
 */
package com.velrerix.sts.internal.runtimeerroranalysis.ui;

import com.velrerix.sts.internal.ide.ui.editors.AbstractFormPage;
import com.velrerix.sts.internal.ide.ui.editors.HeaderPart;
import com.velrerix.sts.internal.runtimeerroranalysis.core.LogOutputProblem;
import com.velrerix.sts.internal.runtimeerroranalysis.core.ProblemAnalysis;
import com.velrerix.sts.internal.runtimeerroranalysis.core.RuntimeErrorAnalysis;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Shows how the entry being authored will appear in the knowledge base results view.
 */
public class RuntimeErrorAnalysisPreviewPage extends AbstractFormPage {
	
	private static final String HEADER_TEXT = "The preview below shows how your knowledge base entry will appear " +
			"to SpringSource Tool Suite users.";

	public static final String PAGE_ID = "com.velrerix.sts.internal.ide.ui.editors.page.runtimerroranalysispreview";
	
	/**
	 * Each page gets its own controller, because the controller keeps the tree and browser widgets
	 * it creates in its fields.
	 */
	private final ErrorAnalysisUiController analysisUiController = new ErrorAnalysisUiController();

	public RuntimeErrorAnalysisPreviewPage(FormEditor editor) {
        super(editor, PAGE_ID, "Analysis Preview");
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// No title is passed. The header part below carries the explanatory text.
		init(managedForm, null);
		GridLayout bodyLayout = new GridLayout(1, true);
		form.getBody().setLayout(bodyLayout);
		
		HeaderPart part = new HeaderPart(HEADER_TEXT);
		part.createControl(form.getBody(), toolkit);
		GridDataFactory.fillDefaults().span(1, 1).grab(true, false).applyTo(part.getControl());
		
		createPreviewSection();
	}
	
	private void createPreviewSection() {
		Composite composite = toolkit.createComposite(form.getBody());
		GridDataFactory.fillDefaults().span(1, 1).grab(true, false).applyTo(composite);
		composite.setLayout(new GridLayout(1, false));

		analysisUiController.createMasterDetailComposite(composite, toolkit);
		
		toolkit.paintBordersFor(composite);
	}
	
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		// The preview is rebuilt only when the page becomes active, so edits made on the author
		// tab show up on the next switch to this tab.
		if(active) {
			showPreview();
		}
	}
	
	/**
	 * Reflect changes in the form from the "Author" tab
	 */
	private void showPreview() {
		// The authoring page is looked up on every activation rather than cached, so the preview
		// always reads the analysis object it currently holds.
		RuntimeErrorAnalysisAuthoringPage errorAnalysisPage = (RuntimeErrorAnalysisAuthoringPage) getEditor().findPage("id");
		
		RuntimeErrorAnalysis analysis = errorAnalysisPage.getRuntimeErrorAnalysis();
		String sampleErrorOutput = analysis.getSampleConsoleLogOutput();

		LogOutputProblem problem = new LogOutputProblem(sampleErrorOutput);
		// The sample output serves both as the problem text and as the analysis's matched text.
		ProblemAnalysis problemAnalysis = new ProblemAnalysis(sampleErrorOutput, analysis);
		problem.addProblemAnalysis(problemAnalysis);
		
		List<LogOutputProblem> problems = new ArrayList<LogOutputProblem>();
		problems.add(problem);
		
		// With exactly one problem holding exactly one analysis, setInput expands the tree and
		// fills the browser with that analysis's HTML details.
		analysisUiController.setInput(problems);
	}
	
}
