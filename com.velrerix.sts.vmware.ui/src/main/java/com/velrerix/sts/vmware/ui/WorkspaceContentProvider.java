/*
 * Supplies a two-level tree to a JFace viewer: the roots are the workspace configurations fetched
 * from the client, and each configuration's children are its machines. A machine's parent is
 * looked up again by its configuration id. The viewer input is ignored and nothing is cached, so
 * every call goes back to the client.
 */
package com.velrerix.sts.vmware.ui;

import com.velrerix.sts.vmware.core.LabManagerClient;
import com.vmware.labmanager.Configuration;
import com.vmware.labmanager.Machine;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class WorkspaceContentProvider implements ITreeContentProvider {

	private final LabManagerClient client;
	
	public WorkspaceContentProvider(LabManagerClient client) {
		this.client = client;
	}
	public void dispose() {
		
		
	}

	/**
	 * Only configurations have children; machines and any other element are leaves.
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Configuration) {
			Configuration configuration = (Configuration) parentElement;
			return client.getMachines(configuration.getId());
		}
		return new Object[0];
	}

	public Object[] getElements(Object inputElement) {
		return client.getWorkspaceConfigurations();
	}

	public Object getParent(Object element) {
		if (element instanceof Machine) {
			Machine machine = (Machine) element;
			int configID = machine.getConfigID();
			return client.getConfiguration(configID);
		}
		return null;		
	}

	/**
	 * Calls getMachines again just to test for emptiness, so it costs as much as getChildren.
	 */
	public boolean hasChildren(Object element) {
		if (getChildren(element).length > 0)
			return true;
		return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
