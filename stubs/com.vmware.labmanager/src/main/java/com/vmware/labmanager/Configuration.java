/*
 * Stand-in for the VMware Lab Manager API (not served by any registry): a configuration of the
 * library kept by LabManager.
 */
package com.vmware.labmanager;

public class Configuration {

	private final int id;

	private final String name;

	public Configuration(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
