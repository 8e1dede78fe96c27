/*
 * Stand-in for JST Tomcat server core (not served by any registry): only the members that the
 * project calls.
 */
package org.eclipse.jst.server.tomcat.core.internal;

import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;

/** Launches a Tomcat server; the project's subclasses supply launch(), the JDT superclass the rest. */
public abstract class TomcatLaunchConfigurationDelegate extends AbstractJavaLaunchConfigurationDelegate {
}
