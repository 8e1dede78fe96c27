/*
 * Creates a task-focused tutorial from three pages filled in order: a new workspace folder, a task
 * summary and description, and a set of projects. performFinish creates the folder on the UI
 * thread, then runs createTutorial in a forked, cancelable context. createTutorial copies the
 * plug-in's tutorial template to cheatsheet.xml in that folder and builds tutorial data with one
 * task and the chosen projects. It archives the projects that need it, writes the data and
 * refreshes the folder. The page widgets are read back on the UI thread through
 * createTutorialData, and on success the new cheat sheet is opened in an editor.
 */
package com.velrerix.sts.internal.authoring.tutorial;

import com.velrerix.sts.core.FileUtil;
import com.velrerix.sts.core.Policy;
import com.velrerix.sts.core.StatusHandler;
import com.velrerix.sts.internal.authoring.AuthoringImages;
import com.velrerix.sts.internal.authoring.AuthoringPlugin;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData.TutorialProject;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData.TutorialTask;
import com.velrerix.sts.ui.UiStatusHandler;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewFolderMainPage;
import org.eclipse.ui.ide.IDE;

public class NewTutorialWizard extends Wizard implements INewWizard {

	public static class CreateTutorialPage extends WizardPage {

		/**
		 * SUMMARY_MISSING is the start state, so the page stays incomplete until a summary is
		 * typed.
		 */
		private enum State {
			SUMMARY_MISSING, OKAY
		}

		private State state = State.SUMMARY_MISSING;

		private Text summaryText;

		private Text descriptionText;

		protected CreateTutorialPage(String title) {
			super("createTutorialPage"); //$NON-NLS-1$
			setTitle(title);
			setDescription("Enter the task details."); //$NON-NLS-1$
		}

		/**
		 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
		 */
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			composite.setLayout(layout);

			Label label = new Label(composite, SWT.WRAP);
			label.setText("Each tutorial creates a Mylyn task that is activated when the tuturial is run."); //$NON-NLS-1$
			GridDataFactory.defaultsFor(label).grab(true, false).span(2, 1)
					.applyTo(label);

			label = new Label(composite, SWT.NONE);
			label.setText("&Summary:"); //$NON-NLS-1$
			summaryText = new Text(composite, SWT.BORDER);
			GridDataFactory.defaultsFor(summaryText).grab(true, false)
					.applyTo(summaryText);
			// Every edit of the summary revalidates; this is the only path that changes state.
			summaryText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validate();
				}
			});

			label = new Label(composite, SWT.NONE);
			label.setText("&Description:"); //$NON-NLS-1$
			GridDataFactory.defaultsFor(label).align(SWT.BEGINNING, SWT.BEGINNING)
					.applyTo(label);
			descriptionText = new Text(composite, SWT.MULTI | SWT.WRAP
					| SWT.BORDER);
			GridDataFactory.defaultsFor(descriptionText).grab(true, true)
					.align(SWT.FILL, SWT.FILL).applyTo(descriptionText);

			setControl(composite);
		}

		public String getTaskDescription() {
			return descriptionText.getText();
		}

		public String getTaskSummary() {
			return summaryText.getText();
		}

		@Override
		public boolean isPageComplete() {
			if (state == State.OKAY)
				return true;

			return false;
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (visible) {
				summaryText.setFocus();
			}
		}

		/**
		 * Recomputes the state from the summary text, but only touches the message and buttons
		 * when the state actually changes. For example, typing a second character leaves OKAY as
		 * it was and does nothing. Before the first edit no message is shown even though the
		 * summary is empty.
		 */
		final void validate() {
			State newState = State.OKAY;

			if (summaryText.getText().length() == 0) {
				newState = State.SUMMARY_MISSING;
			}

			if (state != newState) {
				state = newState;

				switch (state) {
				case SUMMARY_MISSING:
					setMessage("Please enter a summary for the task.", //$NON-NLS-1$
							IMessageProvider.NONE);
					break;

				default:
					setMessage(null);
					break;
				}

				// Makes the container ask isPageComplete again, so Next and Finish follow the new
				// state.
				getContainer().updateButtons();
			}
		}

	}

	private WizardNewFolderMainPage createFolderPage;

	private CreateTutorialPage createTutorialPage;

	private SelectTutorialProjectsPage selectProjectsPage;

	public NewTutorialWizard() {
		setWindowTitle("New Task-Focused Tutorial"); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
		setDefaultPageImageDescriptor(AuthoringImages.TUTORIAL_WIZBAN);
	}

	@Override
	public void addPages() {
		// Pages are added in the order the user walks through them; the folder page gets an empty
		// selection.
		createFolderPage = new WizardNewFolderMainPage("Tutorial Folder", //$NON-NLS-1$
				new StructuredSelection());
		createFolderPage.setDescription("Create a folder for the tutorial."); //$NON-NLS-1$
		addPage(createFolderPage);
		createTutorialPage = new CreateTutorialPage("Tutorial Task"); //$NON-NLS-1$
		addPage(createTutorialPage);
		selectProjectsPage = new SelectTutorialProjectsPage();
		addPage(selectProjectsPage);
	}

	private IFile createTutorial(final String tutorialId, final IFolder path,
			IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {

		// One-element array lets the anonymous operation hand the created file back to this
		// method.
		final IFile[] file = new IFile[1];
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException,
					CoreException {

				Policy.checkCancelled(monitor);

				// The template is copied under the fixed name cheatsheet.xml, which the getFile
				// lookup at the end of the operation relies on.
				File sourceFile = FileUtil.getFile(AuthoringPlugin.getDefault(), "templates/tutorial.xml"); //$NON-NLS-1$
				File targetFile = new File(path.getLocation().toFile(), "cheatsheet.xml"); //$NON-NLS-1$
				FileUtil.copyFile(
						sourceFile,
						targetFile,
						new SubProgressMonitor(monitor, 20));

				Policy.checkCancelled(monitor);

				final TutorialData[] tutorialData = new TutorialData[1];
				// createTutorialData reads SWT Text widgets and table viewers, which must be
				// touched on the UI thread. This code, however, runs in the forked thread started
				// by performFinish.
				getShell().getDisplay().syncExec(new Runnable() {
					public void run() {
						tutorialData[0] = createTutorialData(path
								.getLocation().toFile());
					}
				});

				// Projects with neither a sample id nor an archive name get an archive built in
				// the tutorial folder. These are the ones picked from the workspace list.
				for (TutorialProject tutorialProject : tutorialData[0]
						.getProjects()) {
					if (tutorialProject.getSampleProjectId() == null
							&& tutorialProject.getArchiveFileName() == null) {
						AuthorTutorialUtils.createProjectArchive(path.getLocation().toFile(), monitor, tutorialProject); 
					}
				}

				// Progress out of 100 units: 20 for the copy, 20 here and 30 for the refresh.
				// Archive creation reports to the whole monitor.
				tutorialData[0].write();
				monitor.worked(20);

				// The files were written through java.io, so the folder is refreshed to make the
				// workspace see them before the handle is returned.
				path.refreshLocal(IResource.DEPTH_INFINITE,
						new SubProgressMonitor(monitor, 30));
				file[0] = path.getFile("cheatsheet.xml"); //$NON-NLS-1$
			}
		};

		try {
			monitor.beginTask("Creating tutorial", 100); //$NON-NLS-1$
			op.run(monitor);
			return file[0];
		} catch (OperationCanceledException e1) {
			// Cancellation is turned into InterruptedException, which performFinish catches and
			// answers with false.
			throw new InterruptedException();
		} finally {
			monitor.done();
		}
	}

	/**
	 * Builds a single-task tutorial rooted at the folder's file-system path. getSelectedProjects
	 * asserts that at least one project is checked.
	 */
	private TutorialData createTutorialData(File path) {
		TutorialData tutorialData = new TutorialData(path);
		TutorialTask task = new TutorialTask();
		task.setSummary(createTutorialPage.getTaskSummary());
		task.setDescription(createTutorialPage.getTaskDescription());
		tutorialData.addTask(task);
		for (TutorialProject tutorialProject : selectProjectsPage
				.getSelectedProjects()) {
			tutorialData.addProject(tutorialProject);
		}
		return tutorialData;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	protected void openTutorial(final IFile file) {

		// Queued with asyncExec, so it runs later on the UI thread, after performFinish has
		// returned.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				try {
					IDE.openEditor(page, file);
				} catch (PartInitException e) {
					StatusHandler.log(new Status(IStatus.ERROR,
							"com.velrerix.sts.ide.authoring", "Could not open cheat sheet editor", e)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		});
	}

	@Override
	public boolean performFinish() {
		// The folder is created before the operation starts; null means the folder page could not
		// create it, and returning false keeps the wizard open.
		final IFolder folder = createFolderPage.createNewFolder();
		if (folder == null) {
			return false;
		}
		final String tutorialId = folder.getName();
		final IFile[] file = new IFile[1];
		try {
			// fork=true runs createTutorial off the UI thread; cancelable=true lets the user stop
			// it through the monitor.
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					file[0] = createTutorial(tutorialId,
							folder, monitor);
				}
			});
		} catch (InvocationTargetException e) {
			// A CoreException cause keeps its own status; any other cause is wrapped in a generic
			// error status.
			if (e.getCause() instanceof CoreException) {
				UiStatusHandler
						.logAndDisplay(((CoreException) e.getCause()).getStatus());
			} else {
				UiStatusHandler.logAndDisplay(new Status(IStatus.ERROR,
						"com.velrerix.sts.ide.authoring", //$NON-NLS-1$
						"Unexpected error while creating tutorial", //$NON-NLS-1$
						e.getCause()));
			}

			return false;
		} catch (InterruptedException e) {
			return false;
		}

		openTutorial(file[0]);

		return true;
	}

}
