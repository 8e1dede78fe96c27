/*
 * Supplies per-column text for a tree table of configurations and machines, with column meanings
 * taken from MachineColumnMapping. No images are returned, and listener registration keeps
 * nothing, so the provider never signals label changes; isLabelProperty returning false likewise
 * means property updates never force a relabel.
 */
package com.velrerix.sts.vmware.ui;

import com.vmware.labmanager.Configuration;
import com.vmware.labmanager.Machine;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class WorkspaceLabelProvider implements ITableLabelProvider {

	public void addListener(ILabelProviderListener listener) {
		
		
	}

	public void dispose() {
		
		
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// A configuration shows only its name; every other column falls through to null.
		if (element instanceof Configuration) {
			Configuration configuration = (Configuration) element;
			if (columnIndex == MachineColumnMapping.NAME) {
				return configuration.getName();
			}
		} else if (element instanceof Machine) {
			Machine machine = (Machine) element;
			switch (columnIndex) {
			case MachineColumnMapping.NAME:
				return machine.getName();
			// Undeployed machines show Undeployed; deployed ones map status codes 1, 2, 3, 4 and
			// 128 to names, and any other code falls back to Deployed.
			case MachineColumnMapping.STATUS:
				if (!machine.isIsDeployed())
					return "Undeployed";
				else {
					int status = machine.getStatus();
					switch (status) {
					case 1: return "Off";
					case 2: return "On";
					case 3: return "Suspended";
					case 4: return "Stuck";
					case 128: return "Invalid";
					}			
				}
				return "Deployed";
				
				
			// The NIC, network, template, connectivity and messages columns always show empty
			// text.
			case MachineColumnMapping.NIC:
				return "";
			case MachineColumnMapping.NETWORK:
				return "";
			case MachineColumnMapping.IP_ADDRESS:
				return machine.getInternalIP();

			case MachineColumnMapping.EXTERNAL_IP:
				return machine.getExternalIP();
				
			case MachineColumnMapping.TEMPLATE:
				return "";
				
			case MachineColumnMapping.HOST:
				return machine.getHostNameDeployedOn();
			
			case MachineColumnMapping.CONNECTIVITY:
				return "";
				
			case MachineColumnMapping.MESSAGES:
				return "";
				
		}}
		// Reached for elements of any other type, configuration columns other than the name, and
		// column indexes outside the mapping.
		return null;
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		
	}

}
