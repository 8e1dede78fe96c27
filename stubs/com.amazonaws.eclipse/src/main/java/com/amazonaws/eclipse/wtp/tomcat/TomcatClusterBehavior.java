/*
 * Stand-in for the AWS toolkit's WTP support (not served by any registry): only the members that
 * the project calls. The clusters it runs are those of the EC2 stand-in, which contacts no machine.
 */
package com.amazonaws.eclipse.wtp.tomcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;

import com.amazonaws.ec2.cluster.Cluster;

/**
 * Starts and stops the cluster that the server's TomcatElasticCluster makes, and publishes to it:
 * the imported configuration, then each module as a WAR of its project's files.
 */
public class TomcatClusterBehavior extends ServerBehaviourDelegate {

	private Cluster cluster;

	/** The cluster, made on the first start; null before. */
	public Cluster getCluster() {
		return cluster;
	}

	/** Starts each server of the cluster, with its debugger port open in debug mode. */
	public void start(String launchMode) throws CoreException {
		setServerState(IServer.STATE_STARTING);
		try {
			if (cluster == null) {
				cluster = getElasticCluster().createCluster();
			}
			cluster.start(ILaunchManager.DEBUG_MODE.equals(launchMode));
			setMode(launchMode);
			setServerState(IServer.STATE_STARTED);
		}
		catch (Exception e) {
			setServerState(IServer.STATE_STOPPED);
			throw new CoreException(new Status(IStatus.ERROR, "com.amazonaws.eclipse", "Cannot start the cluster: " + e.getMessage(), e));
		}
	}

	@Override
	public void stop(boolean force) throws CoreException {
		try {
			if (cluster != null) {
				cluster.stop();
			}
		}
		catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.amazonaws.eclipse", "Cannot stop the cluster: " + e.getMessage(), e));
		}
		finally {
			setServerState(IServer.STATE_STOPPED);
		}
	}

	/** A cluster that never started has nothing to publish to. */
	@Override
	protected void publishServer(int kind, IProgressMonitor monitor) throws CoreException {
		if (cluster == null) {
			return;
		}
		try {
			File configuration = getElasticCluster().getConfigurationDirectory();
			if (configuration != null) {
				cluster.publishServerConfiguration(configuration);
			}
			for (IModule module : getServer().getModules()) {
				cluster.publish(exportWar(module), module.getName());
			}
		}
		catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.amazonaws.eclipse", "Cannot publish to the cluster: " + e.getMessage(), e));
		}
	}

	private TomcatElasticCluster getElasticCluster() {
		return (TomcatElasticCluster) getServer().loadAdapter(TomcatElasticCluster.class, null);
	}

	/** A temporary <module name>.war holding the files of the module's project. */
	private static File exportWar(IModule module) throws IOException {
		File folder = File.createTempFile("war", "");
		folder.delete();
		folder.mkdir();
		File war = new File(folder, module.getName() + ".war");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war));
		try {
			add(zip, module.getProject().getLocation().toFile(), "");
		}
		finally {
			zip.close();
		}
		return war;
	}

	/** Adds the files under the folder, named by their path under prefix. */
	private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
		byte[] buffer = new byte[8192];
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				add(zip, file, prefix + file.getName() + "/");
			}
			else {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					for (int n; (n = in.read(buffer)) != -1;) {
						zip.write(buffer, 0, n);
					}
				}
				finally {
					in.close();
				}
				zip.closeEntry();
			}
		}
	}
}
