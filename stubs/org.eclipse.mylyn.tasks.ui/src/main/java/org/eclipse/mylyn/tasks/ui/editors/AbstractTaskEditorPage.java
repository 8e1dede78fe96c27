/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.mylyn.internal.tasks.core.TaskDataStore;
import org.eclipse.mylyn.internal.tasks.core.TaskTask;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * A task editor page made of the parts that its descriptors create; it saves the working copy
 * locally and submits it to the task's repository.
 */
public abstract class AbstractTaskEditorPage extends FormPage {

	private TaskDataModel model;

	public AbstractTaskEditorPage(TaskEditor editor, String connectorKind) {
		// The connector kind is ignored in this stub, while Mylyn's page keeps it as the page's
		// connector kind.
		super(editor, "id", "label");
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		TaskEditorInput taskInput = (TaskEditorInput) input;
		model = new TaskDataModel(taskInput.getTask(), taskInput.getTaskData(), new Runnable() {
			public void run() {
				getEditor().editorDirtyStateChanged();
			}
		});
	}

	public TaskDataModel getModel() {
		return model;
	}

	protected abstract Set<TaskEditorPartDescriptor> createPartDescriptors();

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		managedForm.getForm().getBody().setLayout(new GridLayout(1, false));
		createParts();
	}

	protected void createParts() {
		for (TaskEditorPartDescriptor descriptor : createPartDescriptors()) {
			AbstractTaskEditorPart part = descriptor.createPart();
			getManagedForm().addPart(part);
			part.createControl(getManagedForm().getForm().getBody(), getManagedForm().getToolkit());
			if (part.getControl() != null) {
				GridDataFactory.fillDefaults().grab(true, false).applyTo(part.getControl());
			}
		}
		getManagedForm().reflow(true);
	}

	@Override
	public boolean isDirty() {
		return model.isDirty() || super.isDirty();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			TaskDataStore.save(model.getTaskData());
			getManagedForm().commit(true);
			model.setDirty(false);
		} catch (CoreException e) {
			StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG | StatusManager.SHOW);
		}
		getEditor().editorDirtyStateChanged();
	}

	/** Saves and sends the task to its repository. */
	public void doSubmit() {
		doSave(new NullProgressMonitor());
		showBusy(true);
		try {
			// Submits synchronously on the calling thread in this stub, unlike Mylyn, which runs
			// the submission as a background job and updates the page when it ends.
			TaskDataStore.submit(model.getTaskData());
			if (model.getTask() instanceof TaskTask) {
				((TaskTask) model.getTask()).setTaskId(model.getTaskData().getTaskId());
			}
			model.setDirty(false);
		} catch (CoreException e) {
			StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG | StatusManager.SHOW);
		} finally {
			showBusy(false);
			getEditor().editorDirtyStateChanged();
		}
	}

	public void showBusy(boolean busy) {
		if (getManagedForm() != null && !getManagedForm().getForm().isDisposed()) {
			getManagedForm().getForm().setBusy(busy);
		}
	}

}
