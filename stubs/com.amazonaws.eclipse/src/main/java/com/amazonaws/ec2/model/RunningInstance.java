/*
 * Stand-in for the AWS toolkit's EC2 support (not served by any registry): only the members that
 * the project calls. No machine is contacted: instances are records kept in memory, remote
 * commands and copies are recorded by RemoteCommandUtils, not run.
 */
package com.amazonaws.ec2.model;

/** An EC2 instance that runs an image (AMI). */
public class RunningInstance {

	private final String instanceId;

	private final String imageId;

	public RunningInstance(String instanceId, String imageId) {
		this.instanceId = instanceId;
		this.imageId = imageId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getImageId() {
		return imageId;
	}
}
