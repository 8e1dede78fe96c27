/*
 * Launches a tc Server on a virtual machine: it finds the server, publishes first when
 * auto-publishing calls for it, collects the usual Java launch settings into a VmLaunch, marks the
 * server starting, and then runs the launch. Callbacks from the VmLaunch start the HTTP ping on
 * connection or mark the server stopped, and once the launch returns the server is marked started
 * directly if no ping was begun.
 */
package com.velrerix.sts.internal.server.tc.vmware.core;

import com.velrerix.sts.internal.server.tc.core.TcServerBehaviour;
import com.velrerix.sts.server.commons.vmware.core.IVmLaunchCallback;
import com.velrerix.sts.server.commons.vmware.core.VmLaunch;

import java.net.InetAddress;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jst.server.tomcat.core.internal.TomcatLaunchConfigurationDelegate;
import org.eclipse.jst.server.tomcat.core.internal.Trace;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;

/**
 * {@link TomcatLaunchConfigurationDelegate} subtype for launching servers on
 * virtual machine instances.
 *
 */
public class VmTcServerLaunchConfigurationDelegate extends TomcatLaunchConfigurationDelegate {

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		IServer server = ServerUtil.getServer(configuration);
		if (server == null) {
			Trace.trace(Trace.FINEST, "Launch configuration could not find server");
			return;
		}

		if (server.shouldPublish() && ServerCore.isAutoPublishing())
			server.publish(IServer.PUBLISH_INCREMENTAL, monitor);

		// Both adapters are cast unchecked, so a server not backed by these VM types throws
		// ClassCastException here.
		final VmTcServerBehaviour behaviour = (VmTcServerBehaviour) server.loadAdapter(TcServerBehaviour.class, null);
		VmTcServer tcServer = (VmTcServer) server.loadAdapter(VmTcServer.class, null);
		VmTcServerRuntime runtime = tcServer.getTomcatRuntime();
		
		String mainTypeName = behaviour.getRuntimeClass();
		IVMInstall vm = verifyVMInstall(configuration);
		String pgmArgs = getProgramArguments(configuration);
		String vmArgs = getVMArguments(configuration);
		String[] envp = getEnvironment(configuration);
		Map<?,?> vmAttributesMap = getVMSpecificAttributesMap(configuration);
		String[] classpath = getClasspath(configuration);
		VmLaunch runConfig = new VmLaunch(
				launch, 
				runtime, server, runtime.getRuntime().getLocation());
		// Files are staged in the behaviour's deploy directory, which for guest installs is the VM
		// runtime's temporary folder.
		runConfig.setStageFolder( behaviour.getServerDeployDirectory().toFile());
		runConfig.setMainTypeName(mainTypeName);
		runConfig.setClasspath(classpath);
		runConfig.setProgramArguments(pgmArgs);
		runConfig.setVMArguments(vmArgs);
		runConfig.setEnvironment(envp);
		runConfig.setVMSpecificAttributesMap(vmAttributesMap);
		runConfig.setVM(vm);
		runConfig.setRuntimeClasspathDirectory("bin");
		
		String[] bootpath = getBootpath(configuration);
		if (bootpath != null && bootpath.length > 0)
			runConfig.setBootClassPath(bootpath);
		
		// Called before runConfig.launch so the server is already in the starting state when the
		// connected or stopped callbacks fire.
		behaviour.setupLaunch(launch, mode, monitor);
		// A one-element array lets the anonymous callback record whether startPing succeeded,
		// since the callback cannot assign to a local variable.
		final boolean[] pingStarted = new boolean[1];
		runConfig.launch(configuration, new IVmLaunchCallback() {
			
			public void connected(InetAddress address) {
				pingStarted[0] = behaviour.startPing(address);
			}

			public void stopped() {
				behaviour.setServerStopped();
			}
		}, monitor);
		if (!monitor.isCanceled() && runConfig.isConnected()) {
			setDefaultSourceLocator(launch, configuration);
			// If the launch connected but no ping was begun, the server is marked started here; a
			// cancelled or unconnected launch leaves the state unchanged.
			if (!pingStarted[0])
				behaviour.setServerStarted();
		}

	}

}
