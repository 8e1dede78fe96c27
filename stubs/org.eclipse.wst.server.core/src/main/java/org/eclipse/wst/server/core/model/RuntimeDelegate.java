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

	/** A runtime needs a name. */
	public IStatus validate() {
		if (runtime.getName() == null || runtime.getName().length() == 0) {
			return new Status(IStatus.ERROR, "org.eclipse.wst.server.core", "Enter a name for the runtime.");
		}
		return Status.OK_STATUS;
	}
}
