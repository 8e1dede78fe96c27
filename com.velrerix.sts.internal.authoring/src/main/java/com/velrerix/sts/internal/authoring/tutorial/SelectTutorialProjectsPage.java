/*
 * Wizard page with two checkable tables in a vertical sash: content items of kind "sample", and
 * the projects in the workspace. Each check change makes the wizard ask isPageComplete again,
 * which becomes true once at least one row in either table is checked. getSelectedProjects turns
 * the checked rows into TutorialProject records, samples first with their content id, then
 * workspace projects with their name. NewTutorialWizard reads these records when it builds the
 * tutorial data.
 */
package com.velrerix.sts.internal.authoring.tutorial;

import com.velrerix.sts.content.core.ContentItem;
import com.velrerix.sts.content.core.ContentPlugin;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData.TutorialProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class SelectTutorialProjectsPage extends WizardPage {

	private CheckboxTableViewer sampleProjectsViewer;

	private CheckboxTableViewer workspaceProjectsViewer;

	public SelectTutorialProjectsPage() {
		super("selectProjectsPage"); //$NON-NLS-1$
		setTitle("Tutorial Projects"); //$NON-NLS-1$
		setDescription("Select the projects that are imported into the workspace when the tutorial is run."); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		SashForm form = new SashForm(parent, SWT.VERTICAL);

		createSampleProjectsViewer(form);
		createWorkspaceProjectsViewer(form);

		setControl(form);
	}

	private void createSampleProjectsViewer(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		new Label(composite, SWT.NONE).setText("Sample Projects"); //$NON-NLS-1$
		sampleProjectsViewer = CheckboxTableViewer.newCheckList(composite, SWT.TOP | SWT.BORDER);
		sampleProjectsViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sampleProjectsViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Every element comes from getItemsByKind("sample") below, which is why this cast
				// is made without a check.
				return ((ContentItem) element).getName();
			}
		});
		sampleProjectsViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
			}

			// Elements are fetched from the content manager on each refresh; the viewer input is
			// ignored.
			public Object[] getElements(Object parent) {
				return ContentPlugin.getDefault().getManager().getItemsByKind("sample").toArray();
			}

			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}
		});
		sampleProjectsViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Checking or unchecking a row refreshes Next and Finish through isPageComplete.
				getContainer().updateButtons();
			}
		});
		// ViewerSorter orders the rows by their label text.
		sampleProjectsViewer.setSorter(new ViewerSorter());
		// A placeholder input is set only so the viewer asks the content provider for its
		// elements.
		sampleProjectsViewer.setInput(new Object());

	}

	private void createWorkspaceProjectsViewer(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		new Label(composite, SWT.NONE).setText("Workspace Projects"); //$NON-NLS-1$
		workspaceProjectsViewer = CheckboxTableViewer.newCheckList(composite, SWT.TOP | SWT.BORDER);
		workspaceProjectsViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		workspaceProjectsViewer.setLabelProvider(WorkbenchLabelProvider
				.getDecoratingWorkbenchLabelProvider());
		workspaceProjectsViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
			}

			public Object[] getElements(Object parent) {
				// Lists every project in the workspace root, independent of the viewer input.
				return ResourcesPlugin.getWorkspace().getRoot().getProjects();
			}

			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}
		});
		workspaceProjectsViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				getContainer().updateButtons();
			}
		});
		workspaceProjectsViewer.setSorter(new ViewerSorter());
		workspaceProjectsViewer.setInput(new Object());

	}

	public TutorialProject[] getSelectedProjects() {
		Object[] sampleProjects = sampleProjectsViewer.getCheckedElements();
		Object[] workspaceProjects = workspaceProjectsViewer.getCheckedElements();
		// Fails when nothing is checked, so this must only be called once the page is complete.
		// The wizard's Finish stays disabled until every page is complete, which covers this.
		Assert.isTrue(sampleProjects.length + workspaceProjects.length > 0);
		List<TutorialProject> tutorialProjects = new ArrayList<TutorialProject>(
				sampleProjects.length + workspaceProjects.length);
		for (Object element : sampleProjects) {
			ContentItem sampleProject = (ContentItem) element;
			TutorialProject project = new TutorialProject();
			// Sample entries carry only the content id; name and archive name stay unset.
			project.setSampleProjectId(sampleProject.getId());
			tutorialProjects.add(project);
		}
		for (Object element : workspaceProjects) {
			IProject workspaceProject = (IProject) element;
			TutorialProject project = new TutorialProject();
			// Workspace entries carry only the name. The wizard later finds neither a sample id
			// nor an archive name on them, so it builds an archive for each.
			project.setName(workspaceProject.getName());
			tutorialProjects.add(project);
		}
		return tutorialProjects.toArray(new TutorialProject[0]);
	}

	@Override
	public boolean isPageComplete() {
		if (sampleProjectsViewer.getCheckedElements().length > 0
				|| workspaceProjectsViewer.getCheckedElements().length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focus goes to the sample table each time the page is shown.
		if (visible) {
			sampleProjectsViewer.getControl().setFocus();
		}
	}

}
