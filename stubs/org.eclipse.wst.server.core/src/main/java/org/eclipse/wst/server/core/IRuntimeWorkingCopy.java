/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IRuntimeWorkingCopy extends IRuntime {

	void setName(String name);

	void setLocation(IPath location);

	/** The saved runtime this is a copy of; null for a new runtime. */
	IRuntime getOriginal();

	/** Keeps the runtime for the session, where ServerCore.getRuntimes finds it. */
	IRuntime save(boolean force, IProgressMonitor monitor);
}
