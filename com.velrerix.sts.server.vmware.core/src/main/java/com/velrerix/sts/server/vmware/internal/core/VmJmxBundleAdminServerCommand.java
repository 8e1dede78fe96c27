/*
 * Fetches the server's bundles from its BundleAdmin MBean over JMX as a map keyed by Long ids.
 * Before the retrieveBundles call, checkBundleAdminAndInstall works as in the execute-command
 * class. A missing MBean causes the connector bundle to be copied into the host deploy directory
 * and deployed by its guest-side path.
 */
package com.velrerix.sts.server.vmware.internal.core;

import com.velrerix.server.ide.runtime.core.IServerBehaviour;
import com.velrerix.server.ide.runtime.core.ServerCorePlugin;
import com.velrerix.server.ide.runtime.internal.core.ServerBehaviour;
import com.velrerix.server.ide.runtime.internal.core.command.AbstractJmxServerCommand;
import com.velrerix.server.ide.runtime.internal.core.command.IServerCommand;
import com.velrerix.server.management.remote.Bundle;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.eclipse.core.runtime.IPath;
import org.springframework.util.FileCopyUtils;

public class VmJmxBundleAdminServerCommand extends AbstractJmxServerCommand implements IServerCommand<Map<Long, Bundle>> {
	/**
	 * Only a missing MBean starts the install. A failing copy or deploy throws, which stops the
	 * command before any retrieve.
	 */
	private static void checkBundleAdminAndInstall(IServerBehaviour behaviour, MBeanServerConnection connect, ObjectName name)
			throws IOException, TimeoutException, URISyntaxException {
		try {
			connect.getObjectInstance(name);
		}
		catch (InstanceNotFoundException e) {
			File adminBundleFile =
					new File(ServerCorePlugin.getDefault().getConnectorBundleUri()).getCanonicalFile();
			IPath adminBundleNewPath = ((ServerBehaviour) behaviour).getServerDeployDirectory().append("cssmr-1.0.0.RELEASE.jar");
			File adminBundleNewFile = adminBundleNewPath.toFile();
			if (!adminBundleNewFile.exists()) {
				if (!adminBundleNewFile.getParentFile().exists()) {
					adminBundleNewFile.getParentFile().mkdirs();
				}
				FileCopyUtils.copy(adminBundleFile, adminBundleNewFile);
			}
			
			
			// The file name is kept, but the directory becomes the guest stage folder, which
			// VmServerBehaviour builds from the launch's share or server-home attribute.
			IPath adminBundleVmFile = ((VmServerBehaviour) behaviour).getVmDeployDirectory().append(adminBundleNewPath.lastSegment());
			URI uri = new File(adminBundleVmFile.toOSString()).toURI();
			behaviour.getVersionHandler().getServerDeployCommand(behaviour, uri).execute();
		}
	}

	public VmJmxBundleAdminServerCommand(IServerBehaviour serverBehaviour) {
		super(serverBehaviour);
	}

	public Map<Long, Bundle> execute()
			throws IOException, TimeoutException {
		// The unchecked cast relies on retrieveBundles returning a Map of Long to Bundle.
		return (Map<Long, Bundle>) execute(new JmxServerCommandTemplate() {
			public Object invokeOperation(MBeanServerConnection connect) throws Exception {
				ObjectName name = ObjectName.getInstance("com.velrerix.server:type=BundleAdmin");

				checkBundleAdminAndInstall(serverBehaviour, connect, name);

				// Null arguments and a null signature are passed because the operation takes no
				// parameters.
				return connect.invoke(name, "retrieveBundles", null, null);
			}
		});
	}

}
