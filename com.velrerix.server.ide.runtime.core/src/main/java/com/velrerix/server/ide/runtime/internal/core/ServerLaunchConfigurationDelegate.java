package com.velrerix.server.ide.runtime.internal.core;

import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;

/** Launches a dm Server; subclasses supply launch(), the JDT superclass the rest. */
public abstract class ServerLaunchConfigurationDelegate extends AbstractJavaLaunchConfigurationDelegate {
}
