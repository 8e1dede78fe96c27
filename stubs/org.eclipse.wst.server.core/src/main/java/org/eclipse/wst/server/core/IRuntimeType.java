/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IRuntimeType {

	String getId();

	IRuntimeWorkingCopy createRuntime(String id, IProgressMonitor monitor) throws CoreException;
}
