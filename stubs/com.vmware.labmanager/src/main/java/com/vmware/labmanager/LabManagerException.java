/*
 * Stand-in for the VMware Lab Manager API (not served by any registry): a fault answered by the
 * Lab Manager.
 */
package com.vmware.labmanager;

public class LabManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public LabManagerException(String message) {
		super(message);
	}

}
