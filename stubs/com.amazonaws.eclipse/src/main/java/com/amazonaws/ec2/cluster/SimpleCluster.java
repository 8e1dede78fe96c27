/*
 * Stand-in for the AWS toolkit's EC2 support (not served by any registry): only the members that
 * the project calls. No machine is contacted: instances are records kept in memory, remote
 * commands and copies are recorded by RemoteCommandUtils, not run.
 */
package com.amazonaws.ec2.cluster;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.amazonaws.ec2.model.RunningInstance;
import com.amazonaws.eclipse.wtp.WebToolsClusterConfiguration;
import com.amazonaws.eclipse.wtp.tomcat.Ec2TomcatServer;

/**
 * On its first start, runs the configured number of instances from the AMI registered for the
 * configured region, with one server of the given class on each; every call then goes to each
 * server in turn.
 */
public class SimpleCluster implements Cluster {

	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final WebToolsClusterConfiguration configuration;

	private final Class<? extends Ec2TomcatServer> serverClass;

	private final Map<String, String> amis = new HashMap<String, String>();

	private final List<Ec2TomcatServer> servers = new ArrayList<Ec2TomcatServer>();

	public SimpleCluster(WebToolsClusterConfiguration configuration, Class<? extends Ec2TomcatServer> serverClass) {
		this.configuration = configuration;
		this.serverClass = serverClass;
	}

	public void registerAmiForRegion(String ami, String region) {
		amis.put(region, ami);
	}

	public void start(boolean debugMode) throws Exception {
		if (servers.isEmpty()) {
			String ami = amis.get(configuration.getRegion());
			if (ami == null) {
				throw new IllegalStateException("No AMI is registered for the region " + configuration.getRegion());
			}
			for (int i = 0; i < configuration.getInstanceCount(); i++) {
				RunningInstance instance = new RunningInstance("i-" + NEXT_ID.incrementAndGet(), ami);
				servers.add(serverClass.getConstructor(RunningInstance.class).newInstance(instance));
			}
		}
		for (Ec2TomcatServer server : servers) {
			server.setDebugMode(debugMode);
			server.start();
		}
	}

	public void stop() throws Exception {
		for (Ec2TomcatServer server : servers) {
			server.stop();
		}
	}

	public void publish(File archiveFile, String moduleName) throws Exception {
		for (Ec2TomcatServer server : servers) {
			server.publish(archiveFile, moduleName);
		}
	}

	public void publishServerConfiguration(File serverConfigurationDirectory) throws Exception {
		for (Ec2TomcatServer server : servers) {
			server.publishServerConfiguration(serverConfigurationDirectory);
		}
	}

	public List<RunningInstance> getInstances() {
		List<RunningInstance> instances = new ArrayList<RunningInstance>();
		for (Ec2TomcatServer server : servers) {
			instances.add(server.getInstance());
		}
		return instances;
	}
}
