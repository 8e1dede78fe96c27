package com.velrerix.server.ide.runtime.internal.core;

import com.velrerix.server.ide.runtime.core.IServerBehaviour;
import com.velrerix.server.ide.runtime.core.IServerVersionHandler;
import com.velrerix.server.ide.runtime.internal.core.command.IServerCommand;
import com.velrerix.server.ide.runtime.internal.core.command.JmxServerDeployCommand;

import java.net.URI;

/**
 * dm Server 1.0: started by its launcher class, deployed to through its Deployer MBean; the VM
 * arguments and bundle admin commands come from the subclass for the server's location.
 */
public abstract class Server10Handler implements IServerVersionHandler {

	public String getRuntimeClass() {
		return "com.velrerix.server.Launcher";
	}

	public IServerCommand<Long> getServerDeployCommand(IServerBehaviour serverBehaviour, URI uri) {
		return new JmxServerDeployCommand(serverBehaviour, uri);
	}
}
