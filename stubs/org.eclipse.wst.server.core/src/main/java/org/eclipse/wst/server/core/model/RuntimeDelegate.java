/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.internal.Runtime;

/** The type-specific part of a runtime, registered as the "class" of a runtime type. */
public abstract class RuntimeDelegate {

	private Runtime runtime;

	public final void initialize(Runtime newRuntime) {
		runtime = newRuntime;
	}

	public IRuntime getRuntime() {
		return runtime;
	}

	protected String getAttribute(String key, String defaultValue) {
		return runtime.getAttribute(key, defaultValue);
	}

	protected void setAttribute(String key, String value) {
		runtime.setAttribute(key, value);
	}

	public IStatus validate() {
		return Status.OK_STATUS;
	}
}
