/*
 * Wraps one LabManager session, which the constructor logs in to. The lookups catch
 * LabManagerException and return an empty array or null, so callers cannot tell "none" from a
 * failed call. Clone and deploy turn the exception into a CoreException that carries this
 * plug-in's id and the exception's message. Both of them use the monitor only to check for
 * cancellation once before the request, and always end it with done().
 */
package com.velrerix.sts.vmware.core;

import com.vmware.labmanager.Configuration;
import com.vmware.labmanager.LabManager;
import com.vmware.labmanager.LabManagerException;
import com.vmware.labmanager.Machine;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

/**
 * A session with the Lab Manager of a {@link LabManagerLocation}.
 */
public class LabManagerClient {

	public static final String PLUGIN_ID = "com.velrerix.sts.vmware.core";

	private final LabManager labManager;

	/**
	 * Logs in to the location's Lab Manager; throws when it refuses the credentials.
	 */
	public LabManagerClient(LabManagerLocation location) throws CoreException {
		try {
			// Any LabManagerException during login leaves the constructor as a CoreException, so
			// no client object exists then.
			labManager = new LabManager(location.getHost(), location.getUsername(), location.getPassword());
		} catch (LabManagerException e) {
			throw toCoreException(e);
		}
	}

	public Configuration[] getWorkspaceConfigurations() {
		try {
			return labManager.listConfigurations(LabManager.WORKSPACE);
		} catch (LabManagerException e) {
			return new Configuration[0];
		}
	}

	public Configuration getConfiguration(int id) {
		try {
			return labManager.getConfiguration(id);
		} catch (LabManagerException e) {
			return null;
		}
	}

	public Machine[] getMachines(int configurationId) {
		try {
			return labManager.listMachines(configurationId);
		} catch (LabManagerException e) {
			return new Machine[0];
		}
	}

	public Configuration cloneToWorkspace(Configuration config, String name, IProgressMonitor monitor)
			throws CoreException {
		monitor.beginTask("Cloning " + config.getName() + " to workspace", IProgressMonitor.UNKNOWN);
		try {
			checkCanceled(monitor);
			// Cancellation is checked once, before the request; after that the clone runs to the
			// end. The new id is looked up again to get the configuration, which is null if that
			// lookup fails.
			return getConfiguration(labManager.cloneToWorkspace(config.getId(), name));
		} catch (LabManagerException e) {
			throw toCoreException(e);
		} finally {
			monitor.done();
		}
	}

	public Configuration deploy(Configuration config, IProgressMonitor monitor, int fenceMode) throws CoreException {
		monitor.beginTask("Deploying " + config.getName(), IProgressMonitor.UNKNOWN);
		try {
			checkCanceled(monitor);
			// The configuration is fetched again after deploying, so the caller gets its state
			// after the deploy; fenceMode is passed through unchanged.
			labManager.deploy(config.getId(), fenceMode);
			return getConfiguration(config.getId());
		} catch (LabManagerException e) {
			throw toCoreException(e);
		} finally {
			monitor.done();
		}
	}

	private static void checkCanceled(IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			// Unchecked, so it passes out of clone and deploy without going through their
			// LabManagerException handlers.
			throw new OperationCanceledException();
		}
	}

	private static CoreException toCoreException(LabManagerException e) {
		return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}

}
