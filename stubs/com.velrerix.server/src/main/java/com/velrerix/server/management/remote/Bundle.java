/*
 * Stand-in for the dm Server's remote bundle description (this product's maker's server, which
 * may not be fetched): what the BundleAdmin MBean returns for each installed bundle.
 */
package com.velrerix.server.management.remote;

import java.io.Serializable;

public class Bundle implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long id;

	private final String symbolicName;

	private final String version;

	private final String state;

	public Bundle(long id, String symbolicName, String version, String state) {
		this.id = id;
		this.symbolicName = symbolicName;
		this.version = version;
		this.state = state;
	}

	public long getId() {
		return id;
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	public String getVersion() {
		return version;
	}

	public String getState() {
		return state;
	}
}
