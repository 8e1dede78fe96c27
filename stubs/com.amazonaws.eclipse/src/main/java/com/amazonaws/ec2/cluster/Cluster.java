/*
 * Stand-in for the AWS toolkit's EC2 support (not served by any registry): only the members that
 * the project calls. No machine is contacted: instances are records kept in memory, remote
 * commands and copies are recorded by RemoteCommandUtils, not run.
 */
package com.amazonaws.ec2.cluster;

import java.io.File;
import java.util.List;

import com.amazonaws.ec2.model.RunningInstance;

/** Servers on EC2 instances that start, stop and take publications together. */
public interface Cluster {

	/** The image that instances in the region run. */
	void registerAmiForRegion(String ami, String region);

	void start(boolean debugMode) throws Exception;

	void stop() throws Exception;

	void publish(File archiveFile, String moduleName) throws Exception;

	void publishServerConfiguration(File serverConfigurationDirectory) throws Exception;

	List<RunningInstance> getInstances();
}
