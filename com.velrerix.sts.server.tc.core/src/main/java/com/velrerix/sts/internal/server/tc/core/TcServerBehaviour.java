package com.velrerix.sts.internal.server.tc.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jst.server.tomcat.core.internal.TomcatServerBehaviour;
import org.eclipse.wst.server.core.IModule;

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

	/** Copies each module's project files into the deploy directory, in a folder named after the module. */
	@Override
	protected void publishServer(int kind, IProgressMonitor monitor) throws CoreException {
		for (IModule module : getServer().getModules()) {
			EFS.getStore(module.getProject().getLocationURI()).copy(
					EFS.getLocalFileSystem().fromLocalFile(getServerDeployDirectory().append(module.getName()).toFile()), EFS.OVERWRITE, monitor);
		}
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
