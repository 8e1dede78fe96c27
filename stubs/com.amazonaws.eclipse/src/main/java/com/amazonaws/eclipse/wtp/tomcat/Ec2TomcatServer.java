/*
 * Stand-in for the AWS toolkit's WTP support (not served by any registry): only the members that
 * the project calls. The clusters it runs are those of the EC2 stand-in, which contacts no machine.
 */
package com.amazonaws.eclipse.wtp.tomcat;

import java.io.File;

import com.amazonaws.ec2.model.RunningInstance;

/** A Tomcat server on one EC2 instance, driven by remote commands. */
public abstract class Ec2TomcatServer {

	protected final RunningInstance instance;

	private boolean debugMode;

	public Ec2TomcatServer(RunningInstance instance) {
		this.instance = instance;
	}

	public RunningInstance getInstance() {
		return instance;
	}

	/** True when the server is to start with its debugger port open. */
	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public abstract void start() throws Exception;

	public abstract void stop() throws Exception;

	/** Deploys the archive as the module of the given name. */
	public abstract void publish(File archiveFile, String moduleName) throws Exception;

	public abstract void publishServerConfiguration(File serverConfigurationDirectory) throws Exception;
}
