/*
 * Immutable holder of a Lab Manager host, the user's credentials, an organization and a workspace
 * name; the login in LabManagerClient reads only the host, user name and password.
 */
package com.velrerix.sts.vmware.core;

/**
 * The Lab Manager host and the credentials to log in to it.
 */
public class LabManagerLocation {

	private final String host;

	private final String username;

	/**
	 * Passed to the LabManager login as it is.
	 */
	private final String password;

	private final String organization;

	private final String workspace;

	public LabManagerLocation(String host, String username, String password, String organization, String workspace) {
		this.host = host;
		this.username = username;
		this.password = password;
		this.organization = organization;
		this.workspace = workspace;
	}

	public String getHost() {
		return host;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getOrganization() {
		return organization;
	}

	public String getWorkspace() {
		return workspace;
	}

}
