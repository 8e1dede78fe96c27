/*
 * Stand-in for the VMware Lab Manager API (not served by any registry): a machine of a
 * configuration of the library kept by LabManager.
 */
package com.vmware.labmanager;

public class Machine {

	private final int configID;

	private final String name;

	private final int status;

	private final boolean deployed;

	private final String internalIP;

	private final String externalIP;

	private final String hostNameDeployedOn;

	public Machine(int configID, String name, int status, boolean deployed, String internalIP, String externalIP,
			String hostNameDeployedOn) {
		this.configID = configID;
		this.name = name;
		this.status = status;
		this.deployed = deployed;
		this.internalIP = internalIP;
		this.externalIP = externalIP;
		this.hostNameDeployedOn = hostNameDeployedOn;
	}

	public int getConfigID() {
		return configID;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public boolean isIsDeployed() {
		return deployed;
	}

	public String getInternalIP() {
		return internalIP;
	}

	public String getExternalIP() {
		return externalIP;
	}

	public String getHostNameDeployedOn() {
		return hostNameDeployedOn;
	}

}
