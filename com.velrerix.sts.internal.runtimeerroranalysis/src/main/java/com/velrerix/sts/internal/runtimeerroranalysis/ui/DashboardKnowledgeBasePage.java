/*
 * Builds a dashboard form page where a user pastes log output, searches the runtime error analysis
 * knowledge base for matching problems, and can download fresh knowledge base data in the
 * background. createFormContent lays out one section with the log text viewer, a button row, and
 * the result tree and detail area owned by an ErrorAnalysisUiController. The Search button runs
 * displayAnalysis, which clears the controller and then feeds it the search engine's results for
 * the current text. The update button schedules a KbDownloadJob. When the job finishes, its stored
 * status is read back on the display thread to show either a confirmation or an error.
 */
package com.velrerix.sts.internal.runtimeerroranalysis.ui;

import com.velrerix.sts.core.ResourceProvider;
import com.velrerix.sts.ide.ui.IEnabledDashboardPart;
import com.velrerix.sts.internal.ide.ui.IdeUiPlugin;
import com.velrerix.sts.internal.ide.ui.editors.AbstractFormPage;
import com.velrerix.sts.internal.runtimeerroranalysis.RuntimeErrorAnalysisPlugin;
import com.velrerix.sts.internal.runtimeerroranalysis.core.LogOutputProblem;
import com.velrerix.sts.internal.runtimeerroranalysis.core.RuntimeErrorAnalysisKnowledgeBase;
import com.velrerix.sts.internal.runtimeerroranalysis.core.RuntimeErrorAnalysisSearchEngine;
import com.velrerix.sts.ui.UiStatusHandler;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Section;

public class DashboardKnowledgeBasePage extends AbstractFormPage  implements IEnabledDashboardPart {
	
	public static final String PAGE_ID = "com.velrerix.sts.internal.ide.ui.editors.knowledgebasepage";

	/**
	 * Background task that downloads the latest knowledgeBase content
	 */
	class KbDownloadJob extends Job {
		
		/**
		 * Starts as CANCEL_STATUS, so if run is cancelled before update returns, the listener in
		 * updateKb sees a cancel severity and shows nothing. It is overwritten only when update
		 * returns or throws a CoreException.
		 */
		private IStatus status = Status.CANCEL_STATUS;
		
		private final RuntimeErrorAnalysisKnowledgeBase knowledgeBase; 

		public KbDownloadJob(RuntimeErrorAnalysisKnowledgeBase knowledgeBase) {
			super("Download Analysis KB Data");
			this.knowledgeBase = knowledgeBase;
		}

		/**
		 * updateKb reads this instead of the job's own result, because run reports OK to the job
		 * framework even when the update failed.
		 */
		public IStatus getStatus() {
			return this.status;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				this.status = knowledgeBase.update(monitor);
			} catch (OperationCanceledException e) {
				return Status.CANCEL_STATUS;
			} catch (CoreException e) {
				// A failed update becomes an ERROR status that wraps the exception, and updateKb
				// logs and displays it.
				this.status = new Status(IStatus.ERROR, "com.velrerix.sts.ide.ui", "Failed to download knowledge base data. See error log for details.", e); 
			}
			return Status.OK_STATUS;
		}
		
	}
	
	/**
	 * Created in createLogOutputTextViewer during createFormContent. displayAnalysis,
	 * setLogOutputText and the Clear button all dereference it, so they must only run after the
	 * form content exists.
	 */
	private TextViewer logOutputTextViewer;
	
	/**
	 * The mouse listener empties the document only while its text equals this exact string.
	 */
	private static final String INITIAL_LOG_CONTENT = "<paste log output here>";
	
	/**
	 * Its widgets are built in createAnalysisSection, and only after that can displayAnalysis call
	 * clear and setInput on it.
	 */
	private final ErrorAnalysisUiController analysisUiController = new ErrorAnalysisUiController();

	public DashboardKnowledgeBasePage() {
		super(PAGE_ID, "Knowledge Base");
	}
	
	/**
	 * The analysis composite has a one-column GridLayout, so children stack in creation order:
	 * prompt label, log viewer, button row, a blank spacer label, then the master-detail area.
	 */
	private void createAnalysisSection() {
		Section section = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.EXPANDED);
		section.setText("Runtime Error Analysis");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
		
		Composite analysisComposite = toolkit.createComposite(section);
		analysisComposite.setLayout(new GridLayout(1, false));
		section.setClient(analysisComposite);
		
		toolkit.createLabel(analysisComposite, "Paste log output here to search the Knowledge Base for error analyses:");
		createLogOutputTextViewer(analysisComposite);
		
		createLogTextButtonRow(analysisComposite);
		toolkit.createLabel(analysisComposite, " ");
		
		analysisUiController.createMasterDetailComposite(analysisComposite, toolkit);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		init(managedForm, "Knowledge Base");
		GridLayout bodyLayout = new GridLayout(1, true);
		// The body layout is set before the section is added, and reflow(true) recomputes the
		// layout once every child exists.
		form.getBody().setLayout(bodyLayout);
		createAnalysisSection();
		form.reflow(true);
	}
	
	private void createLogOutputTextViewer(Composite analysisComposite) {
		logOutputTextViewer = editorToolkit.createTextEditor(analysisComposite, INITIAL_LOG_CONTENT, false, SWT.FLAT | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP);
		// Grabbing width but not height with a 100-pixel hint keeps the viewer a fixed height, so
		// long pasted logs scroll instead of growing the form.
		GridData logTextGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		logTextGridData.heightHint = 100;
		logOutputTextViewer.getTextWidget().setLayoutData(logTextGridData);
		
		// Clear the placeholder text on the first click
		logOutputTextViewer.getControl().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				IDocument document = logOutputTextViewer.getDocument();
				// Comparing against the placeholder means later clicks never erase text the user
				// has entered.
				if (document != null && INITIAL_LOG_CONTENT.equals(document.get())) {
					document.set("");
				}
			}
		});
	}
	
	private void createLogTextButtonRow(Composite parent) {
		Composite buttonComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(buttonComposite);	
		// Four widgets share this five-column row. The empty label grabs the spare width, pushing
		// Clear and Search toward the right.
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(5).create());

		Button downloadButton = toolkit.createButton(buttonComposite, "Update from SpringSource.com", SWT.PUSH);
		downloadButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				updateKb();
			}
		});
		
		Label label = toolkit.createLabel(buttonComposite, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
		
		Button clearButton = toolkit.createButton(buttonComposite, "Clear", SWT.PUSH);
		clearButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// Sets the widget text directly, so the placeholder is not restored.
				logOutputTextViewer.getTextWidget().setText("");
			}
		});
		
		Button searchButton = toolkit.createButton(buttonComposite, "Search for Analyses", SWT.PUSH);
		searchButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				displayAnalysis();
			}
		});
	}
	
	/**
	 * The old results are cleared first, so if the search engine cannot be obtained, the user sees
	 * an empty result area rather than stale results. The full widget text, including the
	 * placeholder if untouched, goes to search, and an empty result list is shown by the
	 * controller as a single "No Results Found" node.
	 */
	public void displayAnalysis() {
		analysisUiController.clear();
		
		RuntimeErrorAnalysisSearchEngine searchEngine = null;
		try {
			searchEngine = RuntimeErrorAnalysisPlugin.getDefault().getSearchEngine();
		} catch (CoreException e) {
			IdeUiPlugin.log(new Status(IStatus.ERROR, "com.velrerix.sts.ide.ui", "Could not access knowledge base", e), true);
			return;
		}
		
		List<LogOutputProblem> problems = searchEngine.search(logOutputTextViewer.getTextWidget().getText());
		analysisUiController.setInput(problems);
	}
	
	/**
	 * The page holds nothing to save, so it never marks the editor dirty.
	 */
	public boolean isDirty() {
		return false;
	}
	
	/**
	 * Only fills the log area; no search runs until displayAnalysis is called.
	 */
	public void setLogOutputText(String logOutputText) {
		logOutputTextViewer.getTextWidget().setText(logOutputText);
	}

	/**
	 * The page is offered only when a knowledge base URL is configured; a null or empty URL leaves
	 * it out.
	 */
	public boolean shouldAdd() {
		String url = ResourceProvider.getUrl(RuntimeErrorAnalysisKnowledgeBase.RESOURCE_KNOWLEDGE_BASE);
		if(url != null && url.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Each call creates and schedules a new KbDownloadJob. If the knowledge base cannot be
	 * obtained, the CoreException is logged and displayed and no job is scheduled.
	 */
	protected void updateKb() {
		try {
			Job downloadJob = new KbDownloadJob(RuntimeErrorAnalysisPlugin.getDefault().getKnowledgeBase());
			downloadJob.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(final IJobChangeEvent event) {
					// done is not called on the display thread, so the dialogs are opened through
					// asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							IStatus result = ((KbDownloadJob) event.getJob()).getStatus();
							// A cancel severity, whether from the initial value or from a
							// cancelled update, shows nothing. An OK status shows the
							// confirmation, and any other status is logged and displayed.
							if (result.getSeverity() != IStatus.CANCEL) {
								if (result.isOK()) {
									MessageDialog
									.openInformation(Display.getDefault().getActiveShell(),
											"Knowledge Base Update",
											"Your knowledge base has been updated from SpringSource."
											);
								} else {
									UiStatusHandler.logAndDisplay(Display.getDefault()
											.getActiveShell(),
											"Knowledge Base Update",
											result);
								}
							}
						}
					});
				}
			});
			downloadJob.schedule();
		} catch (CoreException e) {
			UiStatusHandler.logAndDisplay(new Status(IStatus.ERROR, "com.velrerix.sts.ide.ui", "Failed to initialize knowledge base", e));
		}
	}

}
