package com.velrerix.sts.internal.server.tc.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jst.server.tomcat.core.internal.TomcatServerBehaviour;

/**
 * Starts a tc Server instance whose base directory is its runtime's home: the launch runs the
 * server's bootstrap class and deploys to the server's deploy directory there.
 */
public class TcServerBehaviour extends TomcatServerBehaviour {

	public TcServer getTomcatServer() {
		return (TcServer) getServer().loadAdapter(TcServer.class, null);
	}

	public TcServerRuntime getTomcatRuntime() {
		return getTomcatServer().getTomcatRuntime();
	}

	public TcServerConfiguration getTomcatConfiguration() throws CoreException {
		return getTomcatServer().getTomcatConfiguration();
	}

	public String getRuntimeClass() {
		return "org.apache.catalina.startup.Bootstrap";
	}

	/** The server's base directory, which the deploy directory is relative to. */
	public String getDeployRoot() {
		return getTomcatRuntime().getRuntime().getLocation().toOSString();
	}

	public IPath getServerDeployDirectory() {
		return getTomcatRuntime().getRuntime().getLocation().append(getTomcatServer().getDeployDirectory());
	}

	/** The JMX agent of the server on this machine. */
	public IServicabilityInfo getServicabilityInfo() throws CoreException {
		final TcServer server = getTomcatServer();
		return new IServicabilityInfo() {
			public JmxCredentials getCredentials(TcServer tcServer) {
				return new JmxCredentials(tcServer.getJmxUser(), tcServer.getJmxPassword());
			}

			public String getHost() {
				return "localhost";
			}

			public String getPort() {
				return server.getJmxPort();
			}
		};
	}

	/** Runs the bootstrap class from the home's bin folder with the home as base and "start". */
	@Override
	public void setupLaunchConfiguration(ILaunchConfigurationWorkingCopy workingCopy, IProgressMonitor monitor) throws CoreException {
		IPath home = getTomcatRuntime().getRuntime().getLocation();
		List<String> classpath = new ArrayList<String>();
		for (String jar : new String[] { "bin/bootstrap.jar", "bin/tomcat-juli.jar" }) {
			classpath.add(JavaRuntime.newArchiveRuntimeClasspathEntry(home.append(jar)).getMemento());
		}
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH, false);
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CLASSPATH, classpath);
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, getRuntimeClass());
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS,
				"-Dcatalina.base=\"" + home.toOSString() + "\" -Dcatalina.home=\"" + home.toOSString() + "\"");
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, "start");
	}
}
