/*
 * Builds the tutorial editor's overview page as a two-column form. The left column holds the
 * descriptor fields, the task summary and a table of tutorial projects with a Repack button. The
 * right column holds links to the cheat sheet editor, the authoring command, running the tutorial
 * and exporting it. init gets the TutorialData from the owning editor and fixes readOnly from
 * TutorialAction.isAuthoring, so createFormContent and the sections always work on that state. The
 * table's selection listener and the Repack button share the selectedProject field through
 * updateSelection. doSave writes the kind and the sample-project dependencies into the descriptor
 * before the normal save.
 */
package com.velrerix.sts.internal.authoring.tutorial.editor;

import com.velrerix.sts.content.core.ContentItem;
import com.velrerix.sts.content.core.ContentPlugin;
import com.velrerix.sts.content.core.util.Descriptor;
import com.velrerix.sts.core.StatusHandler;
import com.velrerix.sts.ide.help.TutorialUtils;
import com.velrerix.sts.ide.help.anttask.PackageTask;
import com.velrerix.sts.internal.authoring.tutorial.AuthorTutorialUtils;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialAction;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData.TutorialProject;
import com.velrerix.sts.ui.ICoreRunnable;
import com.velrerix.sts.ui.UiStatusHandler;
import com.velrerix.sts.ui.UiUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;

/**
 * Overview page of tutorial editor.
 *
 */
public class OverviewFormPage extends FormPage {
	
	/**
	 * Width hint in pixels for the project table, so it keeps a usable size when the form is
	 * narrow.
	 */
	private static final int MIN_WIDTH = 300;

	public static final String PAGE_ID = "com.velrerix.sts.authoring.tutorial.editors.page.overview";

	private FormToolkit toolkit;
	
	private ScrolledForm form;
	
	private boolean readOnly;
	
	private TutorialData tutorialData;
	
	private Button repackButton;
	
	private TutorialProject selectedProject;

	/**
	 * Short date-and-time format for the archive timestamps in project labels; it is used only
	 * inside the table's label provider.
	 */
	private final DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

	
	public OverviewFormPage(TutorialEditor editor) {
		super(editor, PAGE_ID, "Tutorial");
	}
	
	/**
	 * The part must join the managed form before createControl, because its toolkit comes from
	 * that form. It must also get its descriptor through init before createControl, because the
	 * bindings observe the descriptor when they are created.
	 */
	private void createDescriptorSection(Composite leftColumn) {
		DescriptorFormPart part = new DescriptorFormPart();
		getManagedForm().addPart(part);

		part.init(tutorialData.getDescriptor());
		part.setReadOnly(readOnly);

		part.createControl(leftColumn);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(part.getControl());
	}


	/**
	 * The left column's sections stack in the order they are created here: descriptor, task, then
	 * projects.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		toolkit = managedForm.getToolkit();
		form = managedForm.getForm();
		form.setText("Overview");
		toolkit.decorateFormHeading(form.getForm());
		
		form.getBody().setLayout(GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 10).create());
		
		Composite leftColumn = toolkit.createComposite(form.getBody());
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(leftColumn);
		leftColumn.setLayout(GridLayoutFactory.fillDefaults().spacing(5, 10).create());

		createDescriptorSection(leftColumn);
		createTaskSection(leftColumn);
		createProjectSection(leftColumn);
		
		Composite rightColumn = toolkit.createComposite(form.getBody());
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(rightColumn);
		rightColumn.setLayout(GridLayoutFactory.fillDefaults().spacing(5, 10).create());
		
		createPropertiesSection(rightColumn);
		
		// Read-only comes from init; the message tells the user that the page only becomes
		// editable again when the editor is reopened.
		if (readOnly) {
			this.form.setMessage("Tutorial is read-only. Stop authoring and re-open editor to modify.",
					IMessageProvider.INFORMATION);
		}
	}

	private void createProjectSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.EXPANDED | Section.TITLE_BAR);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(section);
		section.setText("Projects");
		
		Composite composite = toolkit.createComposite(section);
		composite.setLayout(new GridLayout(2, false));
		section.setClient(composite);
		
		final TableViewer tableViewer = new TableViewer(composite);
		GridDataFactory.fillDefaults().grab(true, false).hint(MIN_WIDTH, SWT.DEFAULT).align(SWT.FILL, SWT.BEGINNING).applyTo(tableViewer.getControl());
		toolkit.adapt(tableViewer.getControl(), true, true);
		tableViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// There are three label cases. A found sample shows as "Name (sample)". A sample
				// id that the content manager cannot resolve shows as "id (NOT FOUND)". A project
				// with an archive shows as "name (date, 2048 bytes)" for a 2048-byte file, or
				// "name (NOT FOUND)" when getFile throws. A project without an archive shows only
				// its name.
				if (element instanceof TutorialProject) {
					TutorialProject project = (TutorialProject) element;
					StringBuilder sb = new StringBuilder();
					if (project.getSampleProjectId() != null) {
						ContentItem sampleProject = ContentPlugin.getDefault().getManager().getItem(project.getSampleProjectId());
						if (sampleProject != null) {
							sb.append(sampleProject.getName());
							sb.append(" (sample)");
						} else {
							sb.append(project.getSampleProjectId());
							sb.append(" (NOT FOUND)");
						}
					} else {
						sb.append(project.getName());
						if (project.getArchiveFileName() != null) {
							sb.append(" (");
							try {
								File file = tutorialData.getFile(project.getArchiveFileName());
								sb.append(dateFormat.format(new Date(file.lastModified())));
								sb.append(", ");
								sb.append(file.length() + " bytes");
							} catch (CoreException e) {
								sb.append("NOT FOUND");
							}
							sb.append(")");
						}
					}
					return sb.toString();
				}
				return null;
			}
		});
		tableViewer.setContentProvider(new IStructuredContentProvider() {
		
			public void dispose() {
			}
		
			public Object[] getElements(Object inputElement) {
				// The viewer input is ignored; the rows always come from the page's tutorialData.
				return tutorialData.getProjects();
			}
		
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
		});
		// Setting the input is what makes the viewer call getElements and fill the table.
		tableViewer.setInput(tutorialData);
		
		tableViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection yields a null first element, which clears selectedProject and
				// disables Repack.
				updateSelection((TutorialProject) ((StructuredSelection) event.getSelection()).getFirstElement());
			}
			
		});
		
		Composite buttonComposite = toolkit.createComposite(composite);
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).create());
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(buttonComposite);

		repackButton = toolkit.createButton(buttonComposite, "Repack", SWT.PUSH);
		repackButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Only projects that are not sample references can be repacked; their archive is
				// rebuilt from the workspace through AuthorTutorialUtils.createProjectArchive into
				// the tutorial's path.
				if (selectedProject != null && selectedProject.getSampleProjectId() == null) {
					try {
						// Runs under a busy cursor with a progress monitor; pressing cancel
						// surfaces as OperationCanceledException, which is silently ignored.
						UiUtil.busyCursorWhile(new ICoreRunnable() {
							
							public void run(IProgressMonitor monitor) throws CoreException {
								AuthorTutorialUtils.createProjectArchive(tutorialData.getPath(), monitor, selectedProject);
							}
							
						});
					} catch (OperationCanceledException e) {
						/* cancel button pressed */
					} catch (CoreException e) {
						UiStatusHandler.logAndDisplay(e.getStatus());
					}
					// The row is refreshed even after a cancel or error, so its label shows the
					// archive's current date and size.
					tableViewer.refresh(selectedProject);
				} else {
					// Because updateSelection keeps the button disabled in this state, this dialog
					// only appears when the button was triggered anyway.
					MessageDialog.openError(getSite().getShell(), "Repack Project", "No valid project selected");
				}
			}
		});
		
		// Runs after repackButton exists, so the button starts disabled until a valid project is
		// selected.
		updateSelection(null);
	}

	private void createPropertiesSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.EXPANDED | Section.TITLE_BAR);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(section);
		section.setText("Properties");
		
		Composite composite = toolkit.createComposite(section);
		composite.setLayout(new TableWrapLayout());
		section.setClient(composite);
		
		Link link = new Link(composite, SWT.WRAP);
		link.setText("<a href=\"properties\">Edit contents</a> in cheat sheet editor.");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					// Opens the tutorial's cheat sheet file from the editor in the default editor
					// for that file; a failure is only logged, without a dialog.
					IDE.openEditor(activePage, getTutorialEditor().getCheatSheetFile());
				} catch (PartInitException e) {
					StatusHandler.log(new Status(IStatus.ERROR, "com.velrerix.sts.ide.authoring",
							"Could not open cheat sheet editor", e));
				}
			}
		});

		link = new Link(composite, SWT.WRAP);
		link.setText("<a href=\"properties\">Author contexts</a> for tutorial steps.");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The authoring command is run by its id through the page site's handler service,
				// with an empty SWT event; any failure is logged and shown. Nothing happens if the
				// service is unavailable.
				IHandlerService service = getSite().getService(IHandlerService.class);
				if (service != null) {
					try {
						service.executeCommand("com.velrerix.sts.authoring.command.AuthorTutorial", new Event());
					} catch (Exception e) {
						UiStatusHandler.logAndDisplay(new Status(IStatus.ERROR, "com.velrerix.sts.ide.authoring",
								"Could not start authoring the tutorial", e));
					}
				}
			}
		});

		link = new Link(composite, SWT.WRAP);
		link.setText("<a href=\"properties\">Run tutorial</a> in cheat sheet view.");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				try {
					// The cheat sheet file's location URI is turned into a URL so the tutorial
					// view can load the file from disk.
					TutorialUtils.openTutorial(window, getTutorialEditor().getCheatSheetFile().getLocationURI().toURL(), true);
				} catch (MalformedURLException e) {
					UiStatusHandler.logAndDisplay(new Status(IStatus.ERROR, "com.velrerix.sts.ide.authoring", "Error opening tutorial", e));
				}
			}
		});

		link = new Link(composite, SWT.WRAP);
		link.setText("<a href=\"properties\">Export tutorial</a> to archive file.");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dialog = new DirectoryDialog(UiUtil.getShell());
				dialog.setText("Choose Directory for Tutorial Export");
				// The dialog returns null on cancel, in which case nothing is exported.
				String path = dialog.open();
				if (path != null) {
					// export to the user-selected parent directory
					PackageTask task = new PackageTask();
					// The Ant task needs an Ant Project to run outside Ant; here it is fed just
					// the tutorial file and the chosen directory.
					task.setProject(new Project());
					task.setTaskName("package");
					task.setBaseUrl("");
					task.setDest(new File(path));
					try {
						FileSet fileSet = new FileSet();
						fileSet.setFile(tutorialData.getFile());
						task.addFileset(fileSet);
					} catch (CoreException e) {
						UiStatusHandler.logAndDisplay(new Status(IStatus.ERROR, "com.velrerix.sts.ide.authoring", "Error exporting tutorial", e));
						return;
					}
					task.perform();
					// The message names the archive as id-version.zip in the chosen directory, so
					// a descriptor with id "intro" and version "1.0" is reported as intro-1.0.zip.
					File destFile = new File(path, tutorialData.getDescriptor().getId() + "-" + tutorialData.getDescriptor().getVersion() + ".zip");
					MessageDialog.openInformation(UiUtil.getShell(), "Export Tutorial", NLS.bind("The tutorial was exported to {0}.", destFile.getAbsolutePath()));
				}
			}
		});
	}

	private void createTaskSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.EXPANDED | Section.TITLE_BAR);
		GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.BEGINNING).applyTo(section);
		section.setText("Task");
		
		Composite composite = toolkit.createComposite(section);
		composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		section.setClient(composite);

		Label label = toolkit.createLabel(composite, "Summary:");
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		// Task summary and description are plain labels read once; they are not bound and do not
		// change after the page is built.
		toolkit.createLabel(composite, tutorialData.getTask().getSummary());

		label = toolkit.createLabel(composite, "Description:");
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		toolkit.createLabel(composite, tutorialData.getTask().getDescription(), SWT.WRAP);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Only a dirty page adds anything before the save. The kind is set to "tutorial", and each
		// sample project adds a dependency on its sample id.
		if (isDirty()) {
			// set dependencies and kind before saving
			tutorialData.getDescriptor().setKind("tutorial");
			for (TutorialProject project : tutorialData.getProjects()) {
				if (project.getSampleProjectId() != null) {
					tutorialData.getDescriptor().addDependency(new Descriptor.Dependency(project.getSampleProjectId()));
				}
			}
		}
		super.doSave(monitor);
	}

	public TutorialEditor getTutorialEditor() {
		return (TutorialEditor) getEditor();
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		// While authoring is active the page opens read-only, and the descriptor part gets the
		// same flag.
		readOnly = TutorialAction.isAuthoring();
		tutorialData = getTutorialEditor().getTutorialData();
	}

	private void updateSelection(TutorialProject project) {
		selectedProject = project;
		// Enabled only for a non-null project with no sample id, the same condition the Repack
		// handler checks.
		repackButton.setEnabled(project != null && project.getSampleProjectId() == null);
	}
	
}
