/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IRuntime {

	String getId();

	String getName();

	IPath getLocation();

	IRuntimeType getRuntimeType();

	/** The runtime's delegate if it is an instance of the given class, else null. */
	Object loadAdapter(Class<?> adapter, IProgressMonitor monitor);

	IStatus validate(IProgressMonitor monitor);
}
