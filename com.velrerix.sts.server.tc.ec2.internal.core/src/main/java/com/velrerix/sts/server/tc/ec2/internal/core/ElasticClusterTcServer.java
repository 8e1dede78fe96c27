/*
 * Supplies a Tomcat elastic cluster whose members are ElasticTcServer instances, built from this
 * server's configuration with one machine image registered for each of two regions, and makes
 * importing the runtime configuration non-fatal.
 */
package com.velrerix.sts.server.tc.ec2.internal.core;

import com.amazonaws.ec2.cluster.Cluster;
import com.amazonaws.ec2.cluster.SimpleCluster;
import com.amazonaws.eclipse.wtp.WebToolsClusterConfiguration;
import com.amazonaws.eclipse.wtp.tomcat.TomcatElasticCluster;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IRuntime;

public class ElasticClusterTcServer extends TomcatElasticCluster {		
	
	private static final String US_AMI = "ami-5db55334";
	private static final String EU_AMI = "ami-90c6eee4";
	
	protected Cluster createCluster() {
        WebToolsClusterConfiguration clusterConfiguration = new WebToolsClusterConfiguration(getServer());
        // Each cluster member is created as an ElasticTcServer, and the two region codes below map
        // US_AMI and EU_AMI.
        Cluster cluster = new SimpleCluster(clusterConfiguration, ElasticTcServer.class);
        cluster.registerAmiForRegion(US_AMI, "us-east-1");
        cluster.registerAmiForRegion(EU_AMI, "eu-west-1");
        return cluster;
	}
	
	/**
	 * Imports the runtime configuration, ignoring any failure while doing so.
	 */
	@Override
	public void importRuntimeConfiguration(IRuntime runtime,
			IProgressMonitor monitor) throws CoreException {
		try {
			// Any exception from the parent import, CoreException included, is swallowed here, so
			// this method never reports a failed import.
			super.importRuntimeConfiguration(runtime, monitor);
		} catch (Exception e) {
			// Ignored.
		}
	}
}
