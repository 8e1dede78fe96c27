package com.velrerix.sts.internal.server.tc.core;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.model.ServerDelegate;

/**
 * A tc Server instance: its runtime, its configuration folder, deploy directory and JMX settings,
 * kept as server attributes.
 */
public class TcServer extends ServerDelegate {

	public static final String ATTRIBUTE_DEPLOY_DIR = "deployDir";

	public static final String ATTRIBUTE_JMX_PORT = "jmxPort";

	public static final String ATTRIBUTE_JMX_USER = "jmxUser";

	public static final String ATTRIBUTE_JMX_PASSWORD = "jmxPassword";

	/** Loaded on first use from the configuration folder. */
	protected transient TcServerConfiguration configuration;

	public TcServerConfiguration getTomcatConfiguration() throws CoreException {
		if (configuration == null) {
			TcServerConfiguration loaded = new TcServerConfiguration(this, getFolder());
			loaded.load(getFolder(), null);
			configuration = loaded;
		}
		return configuration;
	}

	public TcServerRuntime getTomcatRuntime() {
		IRuntime runtime = getServer().getRuntime();
		return runtime == null ? null : (TcServerRuntime) runtime.loadAdapter(TcServerRuntime.class, null);
	}

	/** The workspace folder that holds the server's configuration files (server.xml). */
	public IFolder getFolder() {
		return getServer().getServerConfiguration();
	}

	/** The folder, relative to the server's base directory, that applications are deployed to. */
	public String getDeployDirectory() {
		return getAttribute(ATTRIBUTE_DEPLOY_DIR, "webapps");
	}

	public void setDeployDirectory(String directory) {
		setAttribute(ATTRIBUTE_DEPLOY_DIR, directory);
	}

	public String getJmxPort() {
		return getAttribute(ATTRIBUTE_JMX_PORT, "6969");
	}

	public String getJmxUser() {
		return getAttribute(ATTRIBUTE_JMX_USER, "admin");
	}

	public String getJmxPassword() {
		return getAttribute(ATTRIBUTE_JMX_PASSWORD, "");
	}
}
