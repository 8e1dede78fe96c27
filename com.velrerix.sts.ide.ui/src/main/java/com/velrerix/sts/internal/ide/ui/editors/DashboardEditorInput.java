package com.velrerix.sts.internal.ide.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The one input of the dashboard, so that opening it again shows the open dashboard.
 */
public class DashboardEditorInput implements IEditorInput {

	public static final DashboardEditorInput INSTANCE = new DashboardEditorInput();

	private DashboardEditorInput() {
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return "Dashboard";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

}
