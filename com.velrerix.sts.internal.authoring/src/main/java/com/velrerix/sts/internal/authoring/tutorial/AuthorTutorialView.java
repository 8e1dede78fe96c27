/*
 * Shows a view for authoring tutorial steps as two stacked pages: one offers to start authoring,
 * the other edits the captured editors and task context of the current step. The view registers as
 * a tutorial listener. Each step activation reads the step and cheat sheet item named by
 * TutorialAction's last tutorial and command, then enables or disables the editor and context rows
 * according to whether the step holds a file name. The toolbar buttons and the mode combo change
 * the step, write the tutorial data and fire a new step activation, which redraws the rows.
 */
package com.velrerix.sts.internal.authoring.tutorial;

import com.velrerix.sts.core.StatusHandler;
import com.velrerix.sts.internal.authoring.AuthoringImages;
import com.velrerix.sts.internal.ide.help.cheatsheet.CheatsheetOnActiviationExtension;
import com.velrerix.sts.internal.ide.help.tutorial.CheatSheetData;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialAction;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialListener;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialManager;
import com.velrerix.sts.ui.UiStatusHandler;
import com.velrerix.sts.ui.UnderlinedHyperlink;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.mylyn.context.core.ContextCore;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.TasksUiUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.part.ViewPart;

@SuppressWarnings("restriction")
public class AuthorTutorialView extends ViewPart implements TutorialListener {
	
	/**
	 * Column count of the tutorial page grid; each row of the activation section adds up to this,
	 * for example capture button 1 + hyperlink span 2 + remove toolbar 1 = 4.
	 */
	private static final int COLUMNS = 4;
	public static String VIEW_ID = "com.velrerix.sts.authoring.AuthorTutorialView"; //$NON-NLS-1$
	public static String CONTEXT_EDITOR_ID= "org.eclipse.mylyn.context.ui.editor.context"; //$NON-NLS-1$
	
	/**
	 * Mirrors which stack page is on top: true shows the tutorial page, false shows the inactive
	 * page.
	 */
	private boolean enabled;
	
	private StackLayout stackLayout;
	 
	private Composite composite;

	private Composite tutorialComposite;

	private Composite inactiveComposite;

	private ToolBar editorToolBar;

	private Combo contextCombo;

	private ToolBar contextToolBar;

	private UnderlinedHyperlink editorHyperlink;

	private UnderlinedHyperlink contextHyperlink;

	/**
	 * Step for the last command, or null when there is no command or it could not be read; the
	 * remove buttons and the mode combo dereference it, and they are enabled only when it holds
	 * the matching file name.
	 */
	private TutorialData.TutorialStep step;
	
	/**
	 * Tutorial data the step was read from; saveStep writes this object, so it must be the one
	 * that step belongs to.
	 */
	private TutorialData tutorialData;

	private CaptureContextAction captureContextAction;

	private CaptureEditorsAction captureEditorsAction;

	private Label activeStepLabel;

	
	
	/**
	 * Builds the editor row (capture, link, remove) and the context row (capture, mode combo,
	 * link, remove), each filling the four grid columns.
	 */
	private void createActivationActions() {
		Label label = new Label(tutorialComposite, SWT.NONE);
		label.setText("Activation Actions");
		GridDataFactory.defaultsFor(label).align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(COLUMNS, 1).applyTo(label);
		
		label = new Label(tutorialComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.defaultsFor(label).align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(COLUMNS, 1).applyTo(label);
		
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
		captureEditorsAction = new CaptureEditorsAction();
		// The view acts as the action's view part so the action can reach the workbench window and
		// status line.
		captureEditorsAction.init(this);
		toolBarManager.add(captureEditorsAction);
		toolBarManager.createControl(tutorialComposite);
		
		editorHyperlink = new UnderlinedHyperlink(tutorialComposite, SWT.NONE);
		editorHyperlink.setActive(false);
		editorHyperlink.setText("Restore Editors");
		
		GridDataFactory.defaultsFor(editorHyperlink).align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(editorHyperlink);
		
		toolBarManager = new ToolBarManager(SWT.FLAT);
		fillEditorActions(toolBarManager);
		editorToolBar = toolBarManager.createControl(tutorialComposite);
		
		toolBarManager = new ToolBarManager(SWT.FLAT);
		captureContextAction = new CaptureContextAction();
		captureContextAction.init(this);
		toolBarManager.add(captureContextAction);
		toolBarManager.createControl(tutorialComposite);
		
		contextCombo = new Combo(tutorialComposite, SWT.READ_ONLY);
		contextCombo.add("Add to");
		contextCombo.add("Replace");
		// The combo is enabled only when the step has a context file, so step is non-null here;
		// index 0 stores "add", any other index stores "replace".
		contextCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (contextCombo.getSelectionIndex() == 0) {
					step.setContextMode("add");
				} else {
					step.setContextMode("replace");
				}
				// Persists the new mode right away; there is no separate save button.
				saveStep();
			}
		});
		
		contextHyperlink = new UnderlinedHyperlink(tutorialComposite, SWT.NONE);
		contextHyperlink.setText("Context");
		
		GridDataFactory.defaultsFor(contextHyperlink).align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(contextHyperlink);
		
		contextHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent event) {
				// Opens the editor of the active task, which is where its context can be
				// inspected, or explains that no task is active.
				ITask task = TasksUi.getTaskActivityManager().getActiveTask();
				if (task != null) {
					TasksUiUtil.openTask(task);
				} else {
					MessageDialog.openInformation(null, "Author Tutorial",
							"No active task to show context.");
				}
			}
		});
		
		toolBarManager = new ToolBarManager(SWT.FLAT);
		fillContextActions(toolBarManager);
		contextToolBar = toolBarManager.createControl(tutorialComposite);
		
		
		label = new Label(tutorialComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.defaultsFor(label).align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(COLUMNS, 1).applyTo(label);
	}
	
	/**
	 * Adds a two-column row of links that act on the active task's context, independent of the
	 * current tutorial step.
	 */
	private void createContextLinks() {
		Composite actionsComposite = new Composite(tutorialComposite, SWT.NONE);
		GridDataFactory.defaultsFor(actionsComposite).align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(COLUMNS, 1).applyTo(actionsComposite);
		actionsComposite.setLayout(new GridLayout(2, true));
		
		UnderlinedHyperlink hyperlink = new UnderlinedHyperlink(actionsComposite, SWT.NONE);
		hyperlink.setImage(AuthoringImages.getImage(AuthoringImages.CONTEXT));
		hyperlink.setText("View Context");
		hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent event) {
				ITask task = TasksUi.getTaskActivityManager().getActiveTask();
				if (task != null) {
					TasksUiUtil.openTask(task);
				} else {
					MessageDialog.openInformation(null, "Author Tutorial", "Please activate a task.");
				}
			}
		});
		
		hyperlink = new UnderlinedHyperlink(actionsComposite, SWT.NONE);
		hyperlink.setImage(AuthoringImages.getImage(AuthoringImages.CLEAR));
		hyperlink.setText("Clear Context");
		hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent event) {
				ITask task = TasksUi.getTaskActivityManager().getActiveTask();
				if (task != null) {
					// Asks before deleting, because the context cannot be recovered once deleted.
					boolean deleteConfirmed = MessageDialog.openQuestion(PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell(),
							"Author Tutorial",
							"Clear current task context? This cannot be undone.");
					if(deleteConfirmed) {
						ContextCore.getContextManager().deleteContext(task.getHandleIdentifier());
						// Tells the task list the task changed so task views can reflect the
						// now-empty context.
						TasksUiPlugin.getTaskList().notifyElementChanged(task);
					}
				} else {
					MessageDialog.openInformation(null, "Author Tutorial", "Please activate a task.");
				}
				
			}
		});
	}

	/**
	 * Page shown when authoring is off; its link runs the handler that starts authoring mode, and
	 * a failure is logged and shown in a dialog.
	 */
	private void createInactiveControl(Composite parent) {
		inactiveComposite = new Composite(parent, SWT.NONE);
		inactiveComposite.setLayout(new GridLayout(1, false));
		Link link = new Link(inactiveComposite, SWT.WRAP);
		link.setText("Authoring mode not active. <a>Start authoring...</a>");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					AuthorTutorialHandler.execute();
				} catch (CoreException e1) {
					UiStatusHandler.logAndDisplay(new Status(IStatus.ERROR, "com.velrerix.sts.ide.authoring",
							"Failed to enable authoring mode"));
				}
			}
		});
	}
	
	/**
	 * Both pages must exist before setEnabled, which picks one as the top control and then
	 * refreshes the widgets of the tutorial page through stepActivated.
	 */
	public void createPartControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		stackLayout = new StackLayout();
		composite.setLayout(stackLayout);
		createInactiveControl(composite);
		createTutorialControl(composite);
		setEnabled(TutorialAction.isAuthoring());
	}

	/**
	 * Lays out the step title, context links, activation rows and tutorial links in that order,
	 * then registers for step events once every widget that stepActivated touches exists.
	 */
	private void createTutorialControl(Composite parent) {
		tutorialComposite = new Composite(parent, SWT.NONE);
		tutorialComposite.setLayout(new GridLayout(COLUMNS, false));
		activeStepLabel = new Label(tutorialComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).span(COLUMNS, 1).applyTo(activeStepLabel);
		createContextLinks();
		createActivationActions();
		createTutorialLinks();
		initialize();
	}
	
	private void createTutorialLinks() {
		Composite actionsComposite = new Composite(tutorialComposite, SWT.NONE);
		GridDataFactory.defaultsFor(actionsComposite).align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(COLUMNS, 1).applyTo(actionsComposite);
		actionsComposite.setLayout(new GridLayout(2, true));
		
		UnderlinedHyperlink hyperlink = new UnderlinedHyperlink(actionsComposite, SWT.NONE);
		hyperlink.setImage(AuthoringImages.getImage(AuthoringImages.STEP_COMPLETE));
		hyperlink.setText("Next Step");
		hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent event) {
				// Moves the cheat sheet to the item after the last command.
				CheatsheetOnActiviationExtension.activateNext(TutorialAction.lastCommand);
			}
		});
	}

	/**
	 * Unregisters first so no step event reaches this view's widgets after they are disposed.
	 */
	@Override
	public void dispose() {
		TutorialAction.removeTutorialListener(this);
		super.dispose();
	}
	
	/**
	 * The remove button drops only the step's reference to its context file; after saveStep the
	 * refresh finds the name null and disables the context row.
	 */
	private void fillContextActions(ToolBarManager manager) {
		Action action = new Action() {
			public void run() {
				step.setContextFileName(null);
				saveStep();
			}
		};
		action.setImageDescriptor(AuthoringImages.REMOVE);
		manager.add(action);
	}
	
	/**
	 * Same as the context remove button, for the editor file reference.
	 */
	private void fillEditorActions(ToolBarManager manager) {
		Action action = new Action() {
			public void run() {
				step.setEditorFileName(null);
				saveStep();
			}
		};
		action.setImageDescriptor(AuthoringImages.REMOVE);
		manager.add(action);
	}
	
	private void initialize() {
		TutorialAction.addTutorialListener(this);
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Writes the whole tutorial data, showing any write error, and then fires a step activation so
	 * registered listeners, this view among them, re-read the step and update their state.
	 */
	private void saveStep() {
		try {
			tutorialData.write();
		} catch (CoreException e) {
			UiStatusHandler.logAndDisplay(e.getStatus());
		}
		new TutorialAction().fireStepActivated(null);
	}
	
	/**
	 * Changing StackLayout.topControl has no effect until the composite is laid out again, so
	 * layout() must follow the assignment.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			stackLayout.topControl = tutorialComposite;
		} else {
			stackLayout.topControl = inactiveComposite;
		}
		composite.layout();
		stepActivated(null);
	}

	public void setFocus() {
	}
	
	/**
	 * The manager argument is not read; the step always comes from TutorialAction's last tutorial
	 * and command.
	 */
	public void stepActivated(ICheatSheetManager manager) {
		step = null;
		TutorialManager tutorial = TutorialAction.lastTutorial;
		String stepId = TutorialAction.lastCommand;
		CheatSheetData.CheatSheetItem item = null;
		// With no command, step and item stay null, so the label reads "No Active Step" and both
		// rows are disabled.
		if (stepId != null) {
			try {
				// The two reads are tried separately so a failure to load the cheat sheet still
				// leaves the step usable, and the reverse.
				tutorialData = tutorial.getTutorialData();
				step = tutorialData.getStep(stepId);
			} catch (CoreException e) {
				StatusHandler.log(e.getStatus());
			}
			try {
				CheatSheetData cheatSheetData = tutorial.getCheatSheetData();
				item = cheatSheetData.getItem(stepId);
			} catch (CoreException e) {
				StatusHandler.log(e.getStatus());
			}
		}
		
		String editorFileName = null;
		String contextFileName = null;
		if (step != null) {
			editorFileName = step.getEditorFileName();
			contextFileName = step.getContextFileName();
		}
		
		if (item != null) {
			activeStepLabel.setText("Step: " + item.getTitle());
		} else {
			activeStepLabel.setText("No Active Step");
		}
		
		if (editorFileName != null) {
			editorHyperlink.setToolTipText(step.getEditorFileName());
			editorHyperlink.setEnabled(true);
			editorToolBar.setEnabled(true);
		} else {
			editorHyperlink.setToolTipText(null);
			editorHyperlink.setEnabled(false);
			editorToolBar.setEnabled(false);
		}
		
		if (contextFileName != null) {
			contextHyperlink.setToolTipText(step.getContextFileName());
			contextHyperlink.setEnabled(true);
			contextCombo.setEnabled(true);
			contextToolBar.setEnabled(true);
			
			// The combo mirrors the stored mode: "add" selects index 0, and any other value,
			// including null, selects "Replace" at index 1.
			if ("add".equals(step.getContextMode())) {
				contextCombo.select(0);
			} else {
				contextCombo.select(1);
			}
		} else {
			contextHyperlink.setToolTipText(null);
			contextHyperlink.setEnabled(false);
			contextCombo.setEnabled(false);
			contextToolBar.setEnabled(false);
		}
	}
}
