package com.velrerix.server.ide.runtime.internal.core.command;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/** A command run against a running dm Server. */
public interface IServerCommand<T> {

	T execute() throws IOException, TimeoutException;
}
