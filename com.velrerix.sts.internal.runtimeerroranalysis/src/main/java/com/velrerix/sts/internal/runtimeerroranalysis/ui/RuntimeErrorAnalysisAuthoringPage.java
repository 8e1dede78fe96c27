/*
 * Provides a task editor page where a user writes a runtime error analysis: a summary, a sample
 * log, a regular expression that must match the log, and HTML detail fields. The analysis is
 * stored as XML in the task's description attribute. createParts sets up editorToolkit and then
 * lets the base class build the parts from createPartDescriptors. The main part's createControl
 * builds the attribute fields, then the status/operation/submit area, and then marks controls as
 * created. The controls are filled from the task data. Text listeners keep a regex-match flag
 * current, and inputValid checks it. doSave serializes the controls back into the description, and
 * doSubmit validates the fields and checks the terms before submitting.
 */
package com.velrerix.sts.internal.runtimeerroranalysis.ui;

import com.atlassian.connector.eclipse.internal.jira.core.JiraAttribute;
import com.velrerix.sts.core.ResourceProvider;
import com.velrerix.sts.core.StatusHandler;
import com.velrerix.sts.internal.ide.ui.IdeUiPlugin;
import com.velrerix.sts.internal.ide.ui.StsUiImages;
import com.velrerix.sts.internal.ide.ui.editors.EditorToolkit;
import com.velrerix.sts.internal.ide.ui.editors.HeaderPart;
import com.velrerix.sts.internal.ide.ui.util.IdeUiUtils;
import com.velrerix.sts.internal.runtimeerroranalysis.core.RuntimeErrorAnalysis;
import com.velrerix.sts.internal.runtimeerroranalysis.core.XmlRuntimeErrorAnalysisExternalizer;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.mylyn.internal.provisional.commons.ui.CommonImages;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.core.data.TaskOperation;
import org.eclipse.mylyn.tasks.ui.TasksUiImages;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPage;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPart;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorPartDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RuntimeErrorAnalysisAuthoringPage extends AbstractTaskEditorPage {

	/**
	 * Shown by the HeaderPart that createPartDescriptors places above the form.
	 */
	private static final String HEADER_TEXT = "Please use this form to submit a runtime error analysis to the knowledgebase.example repository. \n" +
		"You may use HTML in the detail fields, e.g. to create hyperlinks and bullets."; //$NON-NLS-1$
	
	/**
	 * Shown instead of the terms hyperlink when the terms resource is missing from the bundle or
	 * resolves to null.
	 */
	private static final String TERMS_AND_CONDITIONS_ERROR = "Error: Terms and Conditions could not be found"; //$NON-NLS-1$
	
	/**
	 * Compared with the status attribute's display label in isAnalysisEditable; fields stay
	 * editable only for this label or an empty one.
	 */
	private static final String OPEN_STATUS = "Open";

	private static final String TERMS_LINK_TEXT = "View submission terms and conditions";

	/**
	 * Bundle-relative path, looked up through IdeUiPlugin's bundle in
	 * createBottomControlComposite.
	 */
	private static final String TERMS_FILE = "content/author-terms.html"; //$NON-NLS-1$
	
	/**
	 * Key handed to ResourceProvider.getUrl to build the regular expression syntax help link.
	 */
	public static final String RESOURCE_KNOWLEDGE_BASE_HELP_REG_EXP = "knowledge.base.help.regexp";
	
	private static final String MATCH = "Log output matched";
	
	private static final String NO_MATCH = "No match with log output above";
	
	/**
	 * Width hint for every text viewer; TEXT_VIEWER_HEIGHT is used as both the height hint and the
	 * minimum height.
	 */
	private static final int TEXT_VIEWER_WIDTH = 300;
	
	private static final int TEXT_VIEWER_HEIGHT = 75;

	public static final String PAGE_ID = "com.velrerix.sts.internal.ide.ui.editors.page.runtimerroranalysis";
	
	private Text summaryTextField;
	
	public final static int MAX_TEXT_LENGTH_SUMMARY = 255;

	public final static int MAX_TEXT_LENGTH_TEXTVIEWER = 1000000;

	/**
	 * inputValid rejects a pattern whose length is less than or equal to this, so at least five
	 * characters are needed: "Error" passes, "Err." fails.
	 */
	public final static int MIN_REG_EXP_LENGTH = 4;

	private TextViewer regExpTextViewer;
	
	private TextViewer problemDetailTextViewer;
	
	private TextViewer solutionDetailTextViewer;
	
	private TextViewer additionalResourcesTextViewer;
	
	private TextViewer logOutputTextViewer ;
	
	/**
	 * Set once the main part has built both sections; getRuntimeErrorAnalysis uses it to choose
	 * between reading widgets and parsing task data.
	 */
	private boolean controlsCreated = false;

	private CLabel matchLabel;

	private Button submitButton;

	private Button termsCheckbox;
	
	/**
	 * Result of the last checkRegularExpressionMatch run; inputValid refuses to submit while it is
	 * false.
	 */
	private boolean regularExpressionMatches = false;

	/**
	 * Only created for tasks that are not new, so it stays null on a new task and doSave checks
	 * for that.
	 */
	private CCombo operationCombo;
	
	protected boolean addQuery;

	/**
	 * Mirrors the terms checkbox; doSave stores it in the analysis and doSubmit refuses to proceed
	 * without it.
	 */
	private boolean termsAccepted = false;

	private EditorToolkit editorToolkit;

	/**
	 * Kept in the same order as the combo items, so doSave can map the combo's selection index
	 * straight to an operation.
	 */
	private List<TaskOperation> operations;

	/**
	 * True while controls are being filled from task data, so the document listeners don't mark
	 * the part dirty for loaded content.
	 */
	private boolean restoring;
	
	public RuntimeErrorAnalysisAuthoringPage(TaskEditor editor) {
		// Passes the connector kind string to the base page.
		super(editor, "jira");
	}

	/**
	 * Resets the flag first, so empty fields or a bad pattern always leave it false. Matcher.find
	 * accepts a match anywhere in the log, not only a whole-text match: pattern "NullPointer"
	 * matches a log containing "java.lang.NullPointerException at ...".
	 */
	private void checkRegularExpressionMatch() {
		regularExpressionMatches = false;
		if (logOutputTextViewer.getDocument().get().length() == 0 || regExpTextViewer.getDocument().get().length() == 0) {
			matchLabel.setImage(null);
			matchLabel.setText("");
		}
		else {
			// Defaults to the error icon and no-match text; only a successful find replaces both.
			// A syntax error keeps the error icon but changes the text.
			matchLabel.setImage(StsUiImages.getImage(StsUiImages.ERROR));
			matchLabel.setText(NO_MATCH);
			try {
				Pattern pattern = Pattern.compile(regExpTextViewer.getDocument().get());
				Matcher matcher = pattern.matcher(logOutputTextViewer.getDocument().get());
				if (matcher.find()) {
					matchLabel.setText(MATCH);
					regularExpressionMatches = true;
					matchLabel.setImage(StsUiImages.getImage(StsUiImages.INFO));
				}
			}
			catch (PatternSyntaxException e) {
				matchLabel.setText("(Pattern Syntax Error)");
			}
		}
	}
	
	/**
	 * Copies the current widget contents into a new analysis; the terms flag is not set here, so
	 * doSave adds it separately.
	 */
	private RuntimeErrorAnalysis createAnalysisFromControls() {
		RuntimeErrorAnalysis runtimeErrorAnalysis = new RuntimeErrorAnalysis();
		runtimeErrorAnalysis.setSolutionSummary(summaryTextField.getText());
		runtimeErrorAnalysis.setSampleConsoleLogOutput(logOutputTextViewer.getDocument().get());
		runtimeErrorAnalysis.setRegExpPattern(regExpTextViewer.getDocument().get());
		runtimeErrorAnalysis.setProblemDetailHtml(problemDetailTextViewer.getDocument().get());
		runtimeErrorAnalysis.setSolutionDetailHtml(solutionDetailTextViewer.getDocument().get());
		runtimeErrorAnalysis.setAdditionalResourcesDetailHtml(additionalResourcesTextViewer.getDocument().get());
		return runtimeErrorAnalysis;
	}
	
	/**
	 * A description starting with the externalizer's start tag is parsed as saved XML. Any other
	 * description is treated as a raw log sample, with a regular expression derived from it by
	 * IdeUiUtils.createRegularExpression.
	 */
	private RuntimeErrorAnalysis createAnalysisFromTaskData() throws CoreException {
		
		String description = getModel().getTaskData().getRoot().getAttribute(JiraAttribute.DESCRIPTION.id()).getValue();
		RuntimeErrorAnalysis analysis = null;
		if (description.startsWith(XmlRuntimeErrorAnalysisExternalizer.EXTERNALIZED_CONTENT_START_TAG)) {
			XmlRuntimeErrorAnalysisExternalizer externalizer = new XmlRuntimeErrorAnalysisExternalizer();
			analysis = externalizer.createRuntimeErrorAnalysisFromXmlString(description);
		}
		else {
			analysis = new RuntimeErrorAnalysis();
			analysis.setRegExpPattern(IdeUiUtils.createRegularExpression(description));
			analysis.setSampleConsoleLogOutput(description);
		}
		return analysis;
	}
	
	/**
	 * Needs editorToolkit, which createParts makes first. Population runs only after every control
	 * exists, because each document set fires listeners that read matchLabel and both viewers.
	 * matchLabel is created after the log viewer's listener is registered.
	 */
	private void createAttributesSection(final AbstractTaskEditorPart part, Composite parent,
			FormToolkit toolkit) {

		Composite composite = toolkit.createComposite(parent);
		composite.setLayout(new GridLayout(1,false));
		
		// Any status other than the open label or an empty label makes every field read-only and
		// shows this notice above the form.
		boolean analysisEditable = isAnalysisEditable(this.getModel().getTaskData());
		if (!analysisEditable) {
			// Display a status bar style composite to indicate the problem
			CLabel notificationLabel = new CLabel(composite, SWT.LEFT);
			notificationLabel.setText("An analysis can only be edited when in the \"Open\" state.\n" +
				"If you are a knowledge base moderator, you can reopen this analysis for editing.");
			notificationLabel.setImage(StsUiImages.getImage(StsUiImages.INFO));
			GridDataFactory.fillDefaults()
			.align(SWT.FILL, SWT.CENTER)
			.span(2, 1)
			.grab(true, false)
			.applyTo(notificationLabel);
			toolkit.adapt(notificationLabel, false, false);
			
			// Empty labels here and below act as vertical spacers between the fields.
			toolkit.createLabel(composite, "");
		}
		
		editorToolkit.createLabel(composite, "Short summary of suggested problem and solution:");

		// createTextField throws IllegalArgumentException if the summary attribute or its value is
		// missing. Its edits go straight into the attribute, whereas the viewers' contents are
		// written only in doSave.
		summaryTextField = createTextField(toolkit, composite, 
				getModel().getTaskData().getRoot().getMappedAttribute(TaskAttribute.SUMMARY),
					SWT.NONE);
		summaryTextField.setTextLimit(MAX_TEXT_LENGTH_SUMMARY);
		summaryTextField.setEditable(analysisEditable);
		GridDataFactory.fillDefaults()
			.align(SWT.FILL, SWT.BEGINNING)
			.grab(true, false)
			.span(2, 1)
			.applyTo(summaryTextField);
		
		toolkit.createLabel(composite, "");

		editorToolkit.createLabel(composite, "Sample log output containing the runtime error message:");
		logOutputTextViewer= createTextViewerForGridLayout(part, toolkit, composite, false);
		logOutputTextViewer.setEditable(analysisEditable);
		
		toolkit.createLabel(composite, "");
		
		// The log viewer and the regex viewer both re-run the check, so the label and flag follow
		// edits to either field.
		logOutputTextViewer.addTextListener(new ITextListener() {
			public void textChanged(TextEvent event) {
				checkRegularExpressionMatch();
			}
		});
		
		createRegularExpressionLabelComposite(toolkit, composite);
				
		regExpTextViewer = createTextViewerForGridLayout(part, toolkit, composite, false);
		regExpTextViewer.setEditable(analysisEditable);
		
		toolkit.createLabel(composite, "");
		
		regExpTextViewer.addTextListener(new ITextListener() {
			public void textChanged(TextEvent event) {
				checkRegularExpressionMatch();
			}
		});
		
		editorToolkit.createLabel(composite, "Problem Detail (Supports HTML formatting):");
		problemDetailTextViewer = createTextViewerForGridLayout(part, toolkit, composite, true);
		problemDetailTextViewer.setEditable(analysisEditable);
		
		toolkit.createLabel(composite, "");
				
		editorToolkit.createLabel(composite, "Solution Detail (Supports HTML formatting):");
		solutionDetailTextViewer = createTextViewerForGridLayout(part, toolkit, composite, true);
		solutionDetailTextViewer.setEditable(analysisEditable);
		
		toolkit.createLabel(composite, "");
				
		editorToolkit.createLabel(composite, "Additional Resources (Supports HTML formatting):");
		additionalResourcesTextViewer = createTextViewerForGridLayout(part, toolkit, composite, true);
		additionalResourcesTextViewer.setEditable(analysisEditable);
		
		toolkit.createLabel(composite, "");
		
		toolkit.paintBordersFor(composite);

		// The finally block clears restoring even if parsing fails. On a CoreException the error
		// is only logged and the controls keep their empty contents.
		try {
			this.restoring = true;
			populateControlsFromAnalysis(createAnalysisFromTaskData());
		}
		catch (CoreException e) {
			StatusHandler.log(new Status(IStatus.ERROR, "com.velrerix.sts.ide.ui", "Failed to create runtime error analysis", e));
		}
		finally {
			this.restoring = false;
		}
		
		part.refresh();
		
		getManagedForm().dirtyStateChanged();
	}
	

	private void createBottomControlComposite(
			final AbstractTaskEditorPart part,
			Composite parent,
			FormToolkit toolkit) {

		Composite composite = toolkit.createComposite(parent);
		composite.setLayout(new GridLayout(1,false));
		
		// Read here even for new tasks, but its label is only used for tasks that already exist.
		TaskAttribute statusTaskAttribute = this.getModel().getTaskData().getRoot().getMappedAttribute(TaskAttribute.STATUS); 

		if(!this.getModel().getTaskData().isNew()) {
			
			String statusValue = getModel().getTaskData().getAttributeMapper().getValueLabel(statusTaskAttribute);
			editorToolkit.createLabel(composite, "Analysis Status: " + statusValue);
			
			// create operation enablement widget
			createOperationCombo(part, composite);
			
			// Spacer
			toolkit.createLabel(composite, "");
		}
		
		Composite submitComposite = toolkit.createComposite(composite);
		submitComposite.setLayout(new GridLayout(3,false));
		
		// Starts disabled; only the terms checkbox (and showBusy, which reads it) enables it.
		submitButton = toolkit.createButton(submitComposite, "Submit", SWT.NONE);
		submitButton.setImage(CommonImages.getImage(TasksUiImages.REPOSITORY_SUBMIT));
		submitButton.setEnabled(false);
		submitButton.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event e) {
				doSubmit();
			}
		});
		
		termsCheckbox = toolkit.createButton(submitComposite, "I ACCEPT the submission terms and conditions", SWT.CHECK);
		// Keeps the button state and termsAccepted in step with the checkbox, and marks the part
		// dirty so the acceptance is included in the next save.
		termsCheckbox.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				if (termsCheckbox.getSelection()) {
					submitButton.setEnabled(true);
					termsAccepted = true;
				}
				else {
					submitButton.setEnabled(false);
					termsAccepted = false;
				}
				part.markDirty();
			}
		});
		
		// The resource URL is resolved through FileLocator so its path can be turned into a
		// "file:" hyperlink. If resolving throws, the method logs and returns, leaving neither a
		// link nor an error label.
		URL url = IdeUiPlugin.getDefault().getBundle().getResource(TERMS_FILE);
		if (url != null) {
			try {
				url = FileLocator.resolve(url);
			}
			catch (IOException e) {
				StatusHandler.log(new Status(IStatus.ERROR, "com.velrerix.sts.ide.ui", "Could locate terms and conditions file", e));
				return;
			}
			if (url != null) {
				editorToolkit.createHyperlink(submitComposite, TERMS_LINK_TEXT, "file:" + url.getPath());
			} else {
				editorToolkit.createLabel(submitComposite, TERMS_AND_CONDITIONS_ERROR);
			}
		}
		else {
			editorToolkit.createLabel(submitComposite, TERMS_AND_CONDITIONS_ERROR);
		}
	}
	
	/**
	 * Lists every operation-type attribute except the one whose id is TaskAttribute.OPERATION.
	 * Each label is added at the same index as its entry in operations, and the first entry is
	 * preselected.
	 */
	private void createOperationCombo(
			final AbstractTaskEditorPart part,
			Composite attributesComposite) {
		
		operationCombo = new CCombo(attributesComposite, SWT.FLAT | SWT.READ_ONLY | SWT.BORDER);
		getManagedForm().getToolkit().adapt(operationCombo, true, true);
		operationCombo.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		GridData data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.horizontalSpan = 1;
		data.widthHint = 140;
		operationCombo.setLayoutData(data);
		
		List<TaskAttribute> operationAttributes = getModel().getTaskData().getAttributeMapper().getAttributesByType(getModel().getTaskData(), TaskAttribute.TYPE_OPERATION);
		operations = new ArrayList<TaskOperation>(operationAttributes.size());
		for (TaskAttribute attribute : operationAttributes) {
			if (!TaskAttribute.OPERATION.equals(attribute.getId())) {
				TaskOperation operation = getModel().getTaskData().getAttributeMapper().getTaskOperation(attribute);
				operations.add(operation);
				operationCombo.add(operation.getLabel());
			}
		}
		operationCombo.select(0);
		// Changing the operation marks the part dirty, so the choice reaches the task data on the
		// next save.
		operationCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				part.markDirty();
			}
		});
	}
	
	@Override
	protected Set<TaskEditorPartDescriptor> createPartDescriptors() {

		// The LinkedHashSet below keeps insertion order, so the header part comes before the main
		// part.
		TaskEditorPartDescriptor headerPart = new TaskEditorPartDescriptor("header") {
			@Override
			public AbstractTaskEditorPart createPart() {
				return new HeaderPart(HEADER_TEXT);
			}
		}.setPath("header");

		TaskEditorPartDescriptor mainPart = new TaskEditorPartDescriptor("main") {
			@Override
			public AbstractTaskEditorPart createPart() {
				return new AbstractTaskEditorPart() {

					@Override
					public void createControl(Composite parent, FormToolkit toolkit) {
						Composite composite = toolkit.createComposite(parent);
						composite.setLayout(new GridLayout(1, false));
						setControl(composite);
						
						createAttributesSection(this, composite, toolkit);
						createBottomControlComposite(this, composite, toolkit);
						// Set only after both sections exist, so getRuntimeErrorAnalysis never
						// reads half-built controls.
						controlsCreated = true;
					}
				};
			}
		}.setPath("attributes");

		Set<TaskEditorPartDescriptor> result = new LinkedHashSet<TaskEditorPartDescriptor>();
		result.add(headerPart);
		result.add(mainPart);
		return result;
	}

	/**
	 * The toolkit is made once, before the base class creates parts, because the part controls
	 * build their labels, viewers and links with it.
	 */
	@Override
	protected void createParts() {
		if (editorToolkit == null) {
			editorToolkit = new EditorToolkit(getManagedForm().getToolkit(), getEditorSite());
		}
		
		super.createParts();
	}
	
	/**
	 * Two-column layout without margins: the long label and the syntax hyperlink share the first
	 * row, and matchLabel spans both columns on the row below.
	 */
	private void createRegularExpressionLabelComposite(FormToolkit toolkit,
			Composite parent) {
		
		Composite labelComposite = toolkit.createComposite(parent);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight =  0;
		gridLayout.marginWidth = 0;
		labelComposite.setLayout(gridLayout);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(labelComposite);										
		editorToolkit.createLabel(labelComposite, "Regular expression to match output above. Use (  ) to create groups to substitute for $1, $2 etc. in HTML fields below.");
		editorToolkit.createHyperlink(labelComposite, "Regular Expression Syntax", ResourceProvider.getUrl(RESOURCE_KNOWLEDGE_BASE_HELP_REG_EXP));
		matchLabel = new CLabel(labelComposite, SWT.LEFT);
		GridDataFactory.fillDefaults()
		.align(SWT.FILL, SWT.CENTER)
		.span(2, 1)
		.grab(true, false)
		.applyTo(matchLabel);
		toolkit.adapt(matchLabel, false, false);								

	}
	
	/**
	 * With SWT.READ_ONLY the text is a borderless display of the attribute value with no
	 * write-back. Otherwise each edit is written to the attribute, and the model is notified only
	 * when the value actually differs from the stored one.
	 */
	protected Text createTextField(FormToolkit toolkit, Composite composite,
			final TaskAttribute attribute, int style) {
		if (attribute == null || attribute.getValue() == null) {
			throw new IllegalArgumentException();
		}
		
		Text text;
		if ((style&SWT.READ_ONLY) == SWT.READ_ONLY) {
			text = new Text(composite, style);
			toolkit.adapt(text, true, true);
			text.setData(FormToolkit.KEY_DRAW_BORDER, Boolean.FALSE);
			text.setText(attribute.getValue());
			
		} else {
			text = toolkit.createText(composite, attribute.getValue(), style);
			text.setData(FormToolkit.KEY_DRAW_BORDER, Boolean.TRUE);
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					String newValue = text.getText();
					if (!newValue.equals(attribute.getValue())) {
						attribute.setValue(newValue);
						getModel().attributeChanged(attribute);
					}
				}
			});
		}
        return text;
	}
	
	/**
	 * Every viewer starts empty; spellCheck is requested only for the HTML detail fields. The
	 * document listener is what makes typing mark the part dirty, except while restoring is true.
	 */
	private TextViewer  createTextViewerForGridLayout(final AbstractTaskEditorPart part, FormToolkit toolkit, Composite composite, boolean spellCheck){
		TextViewer textViewer = editorToolkit.createTextEditor(composite, "" , spellCheck, SWT.FLAT | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		textViewer .setEditable(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = TEXT_VIEWER_WIDTH;
		gd.minimumHeight= TEXT_VIEWER_HEIGHT;
		gd.heightHint = TEXT_VIEWER_HEIGHT;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		textViewer.getControl().setLayoutData(gd);  
		textViewer.getControl().setData (FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);	
		StyledText styledText = ((StyledText)textViewer.getControl());
		styledText.setTextLimit(MAX_TEXT_LENGTH_TEXTVIEWER);
		textViewer.getDocument().addDocumentListener(new IDocumentListener() {
			
			@Override
			public void documentChanged(DocumentEvent event) {
				if (!restoring) {
					part.markDirty();
				}
			}
			
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
			}
		});
		return textViewer;		
	}
	
	/**
	 * Does nothing unless the page is dirty. If XML generation fails, it logs and returns before
	 * super.doSave, so nothing is saved. Otherwise the XML replaces the description, and the
	 * selected operation, if there is one, is written before the base save runs.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		if (!isDirty()) {
			return;
		}
		
		RuntimeErrorAnalysis runtimeErrorAnalysis = this.createAnalysisFromControls();
		runtimeErrorAnalysis.setAuthorTermsAccepted(this.termsAccepted);
		
		XmlRuntimeErrorAnalysisExternalizer externalizer = new XmlRuntimeErrorAnalysisExternalizer();
		String analysisXml;
		try {
			analysisXml = externalizer.generateXmlString(runtimeErrorAnalysis);
		}
		catch (CoreException e) {
			IdeUiPlugin.log(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not create XML document to be submitted", e), true);
			return;
		}
		
		TaskAttribute descriptionAttribute = getModel().getTaskData().getRoot().getMappedAttribute(TaskAttribute.DESCRIPTION);
		descriptionAttribute.setValue(analysisXml);
		getModel().attributeChanged(descriptionAttribute);
		
		if (operationCombo != null) {
			int index = operationCombo.getSelectionIndex();
			// getSelectionIndex returns -1 when nothing is selected, so operations.get is only
			// called with a valid combo index.
			if (index != -1) {
				TaskAttribute operationAttribute = getModel().getTaskData().getRoot().getMappedAttribute(TaskAttribute.OPERATION);
				getModel().getTaskData().getAttributeMapper().setTaskOperation(operationAttribute, operations.get(index));
				getModel().attributeChanged(operationAttribute);
			}
		}
				
		super.doSave(monitor);
	}

	/**
	 * Validation runs first, and each failed check shows its own dialog. The terms check runs
	 * second; only when both pass does the base submit run.
	 */
	@Override
	public void doSubmit() {
		if (!this.inputValid()) {
			return;
		}
		
		if (!this.termsAccepted) {
			IdeUiPlugin.log(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not submit, legal terms and conditions not accepted"), true);
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Submission Error", "The system was unable to verify agreement with the legal terms and conditions.");
			return;
		}
		
		super.doSubmit();
	}
	
	/**
	 * Returns null only when parsing the task data throws; the error is logged.
	 */
	public RuntimeErrorAnalysis getRuntimeErrorAnalysis() {
		if (controlsCreated) {
			return this.createAnalysisFromControls();
		}
		else {
			try {
				return this.createAnalysisFromTaskData();
			}
			catch (CoreException e) {
				StatusHandler.log(new Status(IStatus.ERROR, "com.velrerix.sts.ide.ui", "Failed to create runtime error analysis", e));
				return null;
			}
		}
	}
	
	/**
	 * Checks run in this order and stop at the first failure, which shows a dialog and focuses the
	 * field. The match check comes before the length check. Additional resources is the only
	 * optional field.
	 */
	protected boolean inputValid() {
		
		if (summaryTextField.getText().equals("")){
			MessageDialog.openInformation(getSite().getShell(), "Submit Error", "Please provide a brief summary.");
			summaryTextField.setFocus();
			return false;
		}
		
		if (logOutputTextViewer.getDocument().get().equals("")){
			MessageDialog.openInformation(getSite().getShell(), "Submit Error", "Please provide an example of the log output error.");
			logOutputTextViewer.getTextWidget().setFocus();
			return false;
		}
		
		if (regExpTextViewer.getDocument().get().equals("")){
			MessageDialog.openInformation(getSite().getShell(), "Submit Error", "Please specify a regular expression to match the log output.");
			regExpTextViewer.getTextWidget().setFocus();
			return false;
		}
		
		if (!regularExpressionMatches){
			MessageDialog.openInformation(getSite().getShell(), "Submit Error", "The specified regular expression does not match the log output.");
			regExpTextViewer.getTextWidget().setFocus();
			return false;
		}
		
		// getLength counts characters, so a four-character pattern such as "Err." is rejected even
		// when it matches.
		if (regExpTextViewer.getDocument().getLength() <= MIN_REG_EXP_LENGTH){
			MessageDialog.openInformation(getSite().getShell(), "Submit Error", "Please provide a longer regular expression to avoid an excessive number of matches.");
			regExpTextViewer.getTextWidget().setFocus();
			return false;
		}
		
		if (problemDetailTextViewer.getDocument().get().equals("")){
			MessageDialog.openInformation(getSite().getShell(), "Submit Error", "Please provide a description of the problem.");
			problemDetailTextViewer.getTextWidget().setFocus();
			return false;
		}
	
		if (solutionDetailTextViewer.getDocument().get().equals("")){
			MessageDialog.openInformation(getSite().getShell(), "Submit Error", "Please provide a description of the solution.");
			solutionDetailTextViewer.getTextWidget().setFocus();
			return false;
		}
		return true;	
	}
	
	/**
	 * The status is compared by display label, not by raw value.
	 */
	private boolean isAnalysisEditable(TaskData taskData) {
		TaskAttribute status = taskData.getRoot().getAttribute(TaskAttribute.STATUS);
		String statusLabel = taskData.getAttributeMapper().getValueLabel(status);
		if (OPEN_STATUS.equals(statusLabel) || "".equals(statusLabel)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Setting the log and then the regex fires the match check twice; the second run reflects both
	 * loaded values, so the flag is current after loading.
	 */
	private void populateControlsFromAnalysis(RuntimeErrorAnalysis analysis) {
		summaryTextField.setText(analysis.getSolutionSummary());
		logOutputTextViewer.getDocument().set(analysis.getSampleConsoleLogOutput());
		regExpTextViewer.getDocument().set(analysis.getRegExpPattern());
		problemDetailTextViewer.getDocument().set(analysis.getProblemDetailHtml());
		solutionDetailTextViewer.getDocument().set(analysis.getSolutionDetailHtml());
		additionalResourcesTextViewer.getDocument().set(analysis.getAdditionalResourcesDetailHtml());
	}
	
	/**
	 * Once the busy state ends, submit enablement is re-derived from the checkbox, so the button
	 * stays disabled unless the terms are ticked. The null checks cover calls made before the
	 * bottom composite exists.
	 */
	@Override
	public void showBusy(boolean busy) {
		super.showBusy(busy);
		if (!busy && submitButton != null) {
			submitButton.setEnabled((termsCheckbox != null && termsCheckbox.getSelection()));
		}
	}
}
