/*
 * Stand-in for the AWS toolkit's WTP support (not served by any registry): only the members that
 * the project calls. The clusters it runs are those of the EC2 stand-in, which contacts no machine.
 */
package com.amazonaws.eclipse.wtp.tomcat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.wst.server.core.ServerUtil;

/** Starts the cluster of the server that the launch configuration names, in the launch's mode. */
public class ClusterLaunchConfigurationDelegate implements ILaunchConfigurationDelegate {

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		((TomcatClusterBehavior) ServerUtil.getServer(configuration).loadAdapter(TomcatClusterBehavior.class, monitor)).start(mode);
	}
}
