package com.velrerix.server.ide.runtime.core;

/**
 * The behaviour of a dm Server: what it needs to run the commands of its version.
 */
public interface IServerBehaviour {

	IServerVersionHandler getVersionHandler();
}
