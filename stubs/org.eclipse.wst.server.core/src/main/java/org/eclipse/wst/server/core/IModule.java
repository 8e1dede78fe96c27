/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IProject;

/** Content that is published to a server: here a workspace project. */
public interface IModule {

	String getName();

	IProject getProject();
}
