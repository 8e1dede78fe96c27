package com.velrerix.server.ide.runtime.core;

import com.velrerix.server.ide.runtime.internal.core.command.IServerCommand;
import com.velrerix.server.management.remote.Bundle;

import java.net.URI;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * What differs between versions of the dm Server: its main class, its VM arguments and the
 * commands that deploy to it and administer its bundles.
 */
public interface IServerVersionHandler {

	String getRuntimeClass();

	String[] getRuntimeVMArguments(IServerBehaviour serverBehaviour, IPath runtimeLocation, IPath runtimeConfigurationLocation,
			IPath runtimeDeployLocation);

	/** Deploys the artefact at the URI, a location that the server itself can read. */
	IServerCommand<Long> getServerDeployCommand(IServerBehaviour serverBehaviour, URI uri);

	IServerCommand<Map<Long, Bundle>> getServerBundleAdminCommand(IServerBehaviour serverBehaviour);

	IServerCommand<String> getServerBundleAdminExecuteCommand(IServerBehaviour serverBehaviour, String command);
}
