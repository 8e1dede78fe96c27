/*
 * Stand-in for the AWS toolkit's WTP support (not served by any registry): only the members that
 * the project calls. The clusters it runs are those of the EC2 stand-in, which contacts no machine.
 */
package com.amazonaws.eclipse.wtp.tomcat;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.model.ServerDelegate;

import com.amazonaws.ec2.cluster.Cluster;

/**
 * A server that is a cluster of Tomcat servers on EC2; subclasses make the cluster. Its
 * configuration is the conf folder of its runtime's installation.
 */
public abstract class TomcatElasticCluster extends ServerDelegate {

	private File configurationDirectory;

	protected abstract Cluster createCluster();

	/** The imported configuration folder, or null. */
	public File getConfigurationDirectory() {
		return configurationDirectory;
	}

	/** Takes the runtime's conf folder; fails when it holds no server.xml. */
	@Override
	public void importRuntimeConfiguration(IRuntime runtime, IProgressMonitor monitor) throws CoreException {
		IPath location = runtime.getLocation();
		File conf = location == null ? null : location.append("conf").toFile();
		if (conf == null || !new File(conf, "server.xml").isFile()) {
			throw new CoreException(new Status(IStatus.ERROR, "com.amazonaws.eclipse", "The runtime holds no conf/server.xml: " + location));
		}
		configurationDirectory = conf;
	}
}
