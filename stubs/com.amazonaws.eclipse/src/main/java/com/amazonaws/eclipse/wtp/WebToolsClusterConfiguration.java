/*
 * Stand-in for the AWS toolkit's WTP support (not served by any registry): only the members that
 * the project calls. The clusters it runs are those of the EC2 stand-in, which contacts no machine.
 */
package com.amazonaws.eclipse.wtp;

import org.eclipse.wst.server.core.IServer;

/**
 * The cluster settings of a server, kept as server attributes: the region ("region", by default
 * us-east-1) and the number of instances ("instances", by default 1).
 */
public class WebToolsClusterConfiguration {

	private final IServer server;

	public WebToolsClusterConfiguration(IServer server) {
		this.server = server;
	}

	public String getRegion() {
		return server.getAttribute("region", "us-east-1");
	}

	public int getInstanceCount() {
		return server.getAttribute("instances", 1);
	}
}
