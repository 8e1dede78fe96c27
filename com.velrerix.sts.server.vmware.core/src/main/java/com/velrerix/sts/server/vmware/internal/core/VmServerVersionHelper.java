/*
 * Maps a runtime version id to a server version handler. Both known ids produce the same nested
 * handler subclass, which builds JVM launch arguments from the server's runtime base directory,
 * MBean server port and clean-startup setting, and supplies JMX-based bundle admin commands.
 */
package com.velrerix.sts.server.vmware.internal.core;

import com.velrerix.server.ide.runtime.core.IServerBehaviour;
import com.velrerix.server.ide.runtime.core.IServerVersionHandler;
import com.velrerix.server.ide.runtime.core.ServerUtils;
import com.velrerix.server.ide.runtime.internal.core.Server10Handler;
import com.velrerix.server.ide.runtime.internal.core.command.IServerCommand;
import com.velrerix.server.management.remote.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

public class VmServerVersionHelper {
	
	public static final String SERVER_SHARED_10 = "com.velrerix.server.vmware.runtime.shared.10";
	
	public static final String SERVER_PROVISIONED_10 = "com.velrerix.server.vmware.runtime.provisioned.10";
	
	/**
	 * Returns a new {@link IServerVersionHandler} for the specified <code>versionId</code>.
	 * @param versionId
	 * @return new {@link IServerVersionHandler} or <code>null</code> if one could not be located or instantiated.
	 */
	public static IServerVersionHandler getVersionHandler(String versionId) {
		IServerVersionHandler versionHandler = null;
		// The constant is the receiver of equals, so a null id matches neither branch; unknown or
		// null ids return null, and each match creates a new handler instance.
		if (SERVER_SHARED_10.equals(versionId)) {
			versionHandler = new VmWareServer10Handler();
		} else if (SERVER_PROVISIONED_10.equals(versionId)) {
			versionHandler = new VmWareServer10Handler();
		}
		return versionHandler;
	}

	private static class VmWareServer10Handler extends Server10Handler {

		@Override
		public String[] getRuntimeVMArguments(IServerBehaviour serverBehaviour, IPath runtimeLocation, IPath runtimeConfigurationLocation, IPath runtimeDeployLocation) {
			List<String> vmArgs = new ArrayList<String>();
			
			// Each path is wrapped in double quotes so directories containing spaces stay one
			// argument; the temp directory is work/tmp under the same base directory.
			vmArgs.add("-Dcom.springsource.server.home=\"" + ServerUtils.getServer(serverBehaviour).getRuntimeBaseDirectory().toOSString() + "\"");
			vmArgs.add("-Djava.io.tmpdir=\"" + ServerUtils.getServer(serverBehaviour).getRuntimeBaseDirectory().toOSString() + "/work/tmp/\"");
			vmArgs.add("-Dcom.sun.management.jmxremote");
			// The JMX port comes from the server's MBean port setting, with authentication and SSL
			// turned off by the next two flags.
			vmArgs.add("-Dcom.sun.management.jmxremote.port=" + ServerUtils.getServer(serverBehaviour).getMBeanServerPort());
			vmArgs.add("-Dcom.sun.management.jmxremote.authenticate=false");
			vmArgs.add("-Dcom.sun.management.jmxremote.ssl=false");
			// Boolean.toString yields the literal "true" or "false".
			vmArgs.add("-Dcom.springsource.server.clean=" + Boolean.toString(ServerUtils.getServer(serverBehaviour).shouldCleanStartup()));
			
			return vmArgs.toArray(new String[vmArgs.size()]);
		}

		@Override
		public IServerCommand<Map<Long, Bundle>> getServerBundleAdminCommand(
				IServerBehaviour serverBehaviour) {
			// A new command bound to the given behaviour is returned on every call.
			return new VmJmxBundleAdminServerCommand(serverBehaviour);
		}

		@Override
		public IServerCommand<String> getServerBundleAdminExecuteCommand(
				IServerBehaviour serverBehaviour, String command) {
			// The command string is passed unchanged for the JMX command to run.
			return new VmJmxBundleAdminExecuteCommand(serverBehaviour, command);
		}
	}
}
