/*
 * Manages the result area of the knowledge base page: a tree of log output problems with their
 * analyses as children, and an embedded browser showing the HTML detail of one analysis.
 * createMasterDetailComposite must run before clear or setInput, since both use the tree viewer it
 * creates. Selecting an analysis node, or a search that yields exactly one problem with exactly
 * one analysis, pushes that analysis's HTML into the browser. If no browser can be created, a
 * label takes its place and detail updates are skipped.
 */
package com.velrerix.sts.internal.runtimeerroranalysis.ui;

import com.velrerix.sts.internal.ide.ui.StsUiImages;
import com.velrerix.sts.internal.runtimeerroranalysis.core.LogOutputProblem;
import com.velrerix.sts.internal.runtimeerroranalysis.core.ProblemAnalysis;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.mylyn.tasks.ui.TasksUiUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ErrorAnalysisUiController {
	
	/**
	 * Fixed pixel heights; with vertical grab off, the tree and browser keep these sizes instead
	 * of filling the section.
	 */
	private static final int TREE_HEIGHT_HINT = 125;
	private static final int BROWSER_HEIGHT_HINT = 200;
	
	/**
	 * Null when browser creation failed; setDetailsText checks for this before writing.
	 */
	private Browser detailBrowser;
	private TreeViewer analysisTreeViewer;
	
	/**
	 * Gives a two-level tree: the input List supplies the top-level LogOutputProblem nodes, and
	 * each problem's children are its ProblemAnalysis objects.
	 */
	private class AnalysisTreeContentProvider implements ITreeContentProvider {

		public void dispose() {
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof LogOutputProblem) {
				LogOutputProblem problem = (LogOutputProblem) parentElement;
				return problem.getProblemAnalyses().toArray();
			}
			
			return null;
		}

		public Object[] getElements(Object inputElement) {
		   if(inputElement instanceof List) {
			   List<?> problemList = (List<?>) inputElement;
			   // An empty list yields one placeholder string node, which the label provider shows
			   // unchanged and which has no children.
			   if(problemList.size() == 0) {
				   return new Object[] {"No Results Found"};
			   }
			   return problemList.toArray();
		   }
		   return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			// Only problems can expand; analyses and the placeholder string are leaves.
			return element instanceof LogOutputProblem;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
	}
	
	private class AnalysisTreeLabelProvider extends LabelProvider {
		
		private static final int MAX_TREE_NODE_TEXT_LENGTH = 100;

		@Override
		public Image getImage(Object element) {
			if(element instanceof LogOutputProblem) {
				return StsUiImages.getImage(StsUiImages.RUNTIME_ERROR);
			}
			else if(element instanceof ProblemAnalysis) {
				String authorAffiliation = ((ProblemAnalysis)element).getErrorAnalysis().getAuthorAffiliation();
				// This value picks one of two analysis icons; any other value, including one that
				// differs only in case, gets the community icon.
				if(authorAffiliation.equals("SpringSource")) {
					return StsUiImages.getImage(StsUiImages.RUNTIME_ERROR_ANALYSIS_SPRINGSOURCE);
				}
				else {
					return StsUiImages.getImage(StsUiImages.RUNTIME_ERROR_ANALYSIS_COMMUNITY);
				}
			}
			
			return null;
		}
		
		public String getText(Object element) {
			if(element instanceof String) {
				return (String)element;
			}
			else if(element instanceof LogOutputProblem) {
				LogOutputProblem problem = (LogOutputProblem) element;
				return truncate(problem.getLogOutputProblemText());
			}
			else if(element instanceof ProblemAnalysis) {
				ProblemAnalysis problemAnalysis = (ProblemAnalysis) element;
				return truncate(problemAnalysis.getErrorAnalysis().getSolutionSummary());
			}
			return null;
		}
		
		/**
		 * Ensure that node text isn't too long
		 */
		private String truncate(String inputString) {
			// With the limit of 100, a 150-character summary becomes its first 100 characters plus
			// "...", 103 characters in all, while text of exactly 100 characters is kept whole.
			if(inputString.length() > MAX_TREE_NODE_TEXT_LENGTH) {
				inputString = inputString.substring(0, MAX_TREE_NODE_TEXT_LENGTH) + "...";
			}
			return inputString;
		}

	}
	
	/**
	 * Resetting the input to an empty list makes the content provider show the "No Results Found"
	 * node.
	 */
	public void clear() {
		setDetailsText("");
		analysisTreeViewer.setInput(new ArrayList<LogOutputProblem>());
	}
	
	private Browser createAnalysisDetailBrowser(Composite parentComposite, FormToolkit toolkit) {
		Browser detailBrowser = new Browser(parentComposite, SWT.NONE);
		GridData browserGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		browserGridData.verticalIndent = 2;
		browserGridData.heightHint = BROWSER_HEIGHT_HINT;
		detailBrowser.setLayoutData(browserGridData);
		// Marks the browser so that paintBordersFor on its parent draws a text-style border around
		// it.
		detailBrowser.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		// Open links in an external browser instead of inside the detail view
		detailBrowser.addLocationListener(new LocationAdapter() {
			@Override
			public void changing(LocationEvent event) {
				// Locations starting with "about" still load in place, while every other
				// navigation is cancelled and passed to TasksUiUtil.openUrl.
				if (event.location != null && !event.location.startsWith("about")) {
					event.doit = false;
					TasksUiUtil.openUrl(event.location);
				}
			}
		});
		
		return detailBrowser;
	}
	
	private TreeViewer createAnalysisTreeViewer(Composite masterDetailComposite, FormToolkit toolkit) {
		TreeViewer treeViewer = new TreeViewer(masterDetailComposite, SWT.V_SCROLL);
		GridData treeGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		treeGridData.heightHint = TREE_HEIGHT_HINT;
		treeViewer.getControl().setLayoutData(treeGridData);
		treeViewer.setContentProvider(new AnalysisTreeContentProvider());
		treeViewer.setLabelProvider(new AnalysisTreeLabelProvider());
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Only a ProblemAnalysis selection changes the detail; selecting a problem node or
				// the placeholder keeps the current detail text.
				if(event.getSelection() instanceof TreeSelection) {
					TreeSelection treeSelection = (TreeSelection) event.getSelection();
					if(treeSelection.getFirstElement() instanceof ProblemAnalysis) {
						ProblemAnalysis analysis = (ProblemAnalysis)treeSelection.getFirstElement();
						setDetailsText(analysis.getAnalysisHtmlDetails());
					}
				}
			}
		});
		return treeViewer;
	}
	
	public Composite createMasterDetailComposite(Composite parent, FormToolkit toolkit) {
		Composite masterDetailComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(masterDetailComposite);	
		GridLayout masterDetailGridLayout = new GridLayout(1, true);
		masterDetailComposite.setLayout(masterDetailGridLayout);
		toolkit.paintBordersFor(masterDetailComposite);
		toolkit.createLabel(masterDetailComposite, "Error analyses:");
		analysisTreeViewer = createAnalysisTreeViewer(masterDetailComposite, toolkit);
		
		toolkit.createLabel(masterDetailComposite, " ");
		toolkit.createLabel(masterDetailComposite, "Analysis detail:");
		
		// Creating the browser throws SWTError when no native browser is available; the label then
		// replaces it, and the null field turns later detail updates into no-ops.
		try {
			detailBrowser = createAnalysisDetailBrowser(masterDetailComposite, toolkit);
		} catch (SWTError e) {
			toolkit.createLabel(masterDetailComposite, "Internal browser is not available.");
			detailBrowser = null;
		}
		
		toolkit.paintBordersFor(masterDetailComposite);
		
		return masterDetailComposite;
	}

	/**
	 * Example: one problem with one analysis expands the tree and shows that analysis. One problem
	 * with two analyses only expands the tree. Zero or several problems leave the tree collapsed
	 * and the detail unchanged.
	 */
	private void displayDetailsWhenOneResult(List<LogOutputProblem> problems) {
		if(problems.size() == 1) {
			analysisTreeViewer.expandAll();
			LogOutputProblem problem = problems.get(0);
			List<ProblemAnalysis> problemAnalyses = problem.getProblemAnalyses();
			if(problemAnalyses.size() == 1) {
				ProblemAnalysis problemAnalysis = problemAnalyses.get(0);
				setDetailsText(problemAnalysis.getAnalysisHtmlDetails());
			}
		}
	}
	
	private void setDetailsText(String analysisHtmlDetails) {
		if(detailBrowser != null) {
			// Null HTML is shown as an empty page.
			detailBrowser.setText(analysisHtmlDetails != null ? analysisHtmlDetails : "");
		}
	}
	
	/**
	 * The tree is fully set before displayDetailsWhenOneResult runs, since expandAll needs the new
	 * input.
	 */
	public void setInput(List<LogOutputProblem> problems) {
		analysisTreeViewer.setInput(problems);
		displayDetailsWhenOneResult(problems);
	}

}
