package com.velrerix.server.ide.runtime.internal.core;

import com.velrerix.server.ide.runtime.core.IServerVersionHandler;

import org.eclipse.wst.server.core.model.RuntimeDelegate;

/**
 * A dm Server installation; its version handler knows how to run it.
 */
public abstract class ServerRuntime extends RuntimeDelegate {

	public abstract IServerVersionHandler getVersionHandler();

	public String getRuntimeClass() {
		return getVersionHandler().getRuntimeClass();
	}
}
