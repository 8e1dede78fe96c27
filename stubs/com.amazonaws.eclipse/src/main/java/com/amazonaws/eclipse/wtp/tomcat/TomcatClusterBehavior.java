/*
 * Stand-in for the AWS toolkit's WTP support (not served by any registry): only the members that
 * the project calls. The clusters it runs are those of the EC2 stand-in, which contacts no machine.
 */
package com.amazonaws.eclipse.wtp.tomcat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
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
			throw new CoreException(Status.error("Cannot start the cluster: " + e.getMessage(), e));
		}
	}

	public void stop(boolean force) throws CoreException {
		try {
			if (cluster != null) {
				cluster.stop();
			}
		}
		catch (Exception e) {
			throw new CoreException(Status.error("Cannot stop the cluster: " + e.getMessage(), e));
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
			throw new CoreException(Status.error("Cannot publish to the cluster: " + e.getMessage(), e));
		}
	}

	private TomcatElasticCluster getElasticCluster() {
		return (TomcatElasticCluster) getServer().loadAdapter(TomcatElasticCluster.class, null);
	}

	/** A temporary <module name>.war holding the files of the module's project. */
	private static File exportWar(IModule module) throws IOException {
		Path root = module.getProject().getLocation().toFile().toPath();
		File war = new File(Files.createTempDirectory("war").toFile(), module.getName() + ".war");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war)); Stream<Path> files = Files.walk(root)) {
			for (Iterator<Path> i = files.filter(Files::isRegularFile).iterator(); i.hasNext();) {
				Path file = i.next();
				zip.putNextEntry(new ZipEntry(root.relativize(file).toString()));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		}
		return war;
	}
}
