/*
 * Asks the server to deploy the artefact at a URI by invoking the deploy operation of the Deployer
 * MBean with the URI's string form. It returns that operation's result cast to Long.
 */
package com.velrerix.server.ide.runtime.internal.core.command;

import com.velrerix.server.ide.runtime.core.IServerBehaviour;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeoutException;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/** Deploys an artefact through the server's Deployer MBean; answers the installed bundle's id. */
public class JmxServerDeployCommand extends AbstractJmxServerCommand implements IServerCommand<Long> {

	private final URI uri;

	public JmxServerDeployCommand(IServerBehaviour serverBehaviour, URI uri) {
		super(serverBehaviour);
		this.uri = uri;
	}

	public Long execute() throws IOException, TimeoutException {
		return (Long) execute(new JmxServerCommandTemplate() {
			public Object invokeOperation(MBeanServerConnection connect) throws Exception {
				// The signature array names java.lang.String to match the single argument, and the
				// MBean server uses it to identify which deploy operation to call.
				return connect.invoke(ObjectName.getInstance("com.velrerix.server:type=Deployer"), "deploy",
						new Object[] { uri.toString() }, new String[] { String.class.getName() });
			}
		});
	}
}
