/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core;

/** A deployable module, such as a bundle project. */
public interface IModule {

	String getName();
}
