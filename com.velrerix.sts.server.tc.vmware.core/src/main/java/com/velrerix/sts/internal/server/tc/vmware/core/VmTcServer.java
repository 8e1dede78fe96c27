/*
 * Server type that gives runtimes installed in a guest machine a configuration that reads nothing
 * from disk, and gives new servers defaults suited to the guest.
 */
package com.velrerix.sts.internal.server.tc.vmware.core;

import com.velrerix.sts.internal.server.tc.core.TcServer;
import com.velrerix.sts.internal.server.tc.core.TcServerConfiguration;
import com.velrerix.sts.server.commons.vmware.core.VmRuntimeUtil;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * {@link TcServer} subtype which adds vm specific logic.
 *
 */
public class VmTcServer extends TcServer {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TcServerConfiguration getTomcatConfiguration() throws CoreException {
		if (VmRuntimeUtil.isGuestInstall(getTomcatRuntime())) {
			// The configuration is cached in the inherited field and built once; a failed load
			// clears it so the next call tries again instead of returning a half-loaded object.
			if (configuration == null) {
				IFolder folder = getFolder();
				configuration = new VmTcServerConfiguration(this, folder);
				try {
					configuration.load(folder, null);
				} catch (CoreException ce) {
					configuration = null;
					throw ce;
				}
			}
			return configuration;
		} else {
			return super.getTomcatConfiguration();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public VmTcServerRuntime getTomcatRuntime() {
		// Throws ClassCastException if the server's runtime is not a VmTcServerRuntime.
		return (VmTcServerRuntime)super.getTomcatRuntime();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDefaults(IProgressMonitor monitor) {
		super.setDefaults(monitor);
		/* VM instances are not test environments and deploy to webapps */
		setAttribute("testEnvironment", false);
	    setDeployDirectory("webapps");
	}
	


}
