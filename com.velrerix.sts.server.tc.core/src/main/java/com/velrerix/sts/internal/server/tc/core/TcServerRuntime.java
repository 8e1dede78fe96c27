package com.velrerix.sts.internal.server.tc.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.model.RuntimeDelegate;

/**
 * A tc Server installation: the runtime's location is its home folder.
 */
public class TcServerRuntime extends RuntimeDelegate {

	public static final String PLUGIN_ID = "com.velrerix.sts.server.tc.core";

	/** The runtime needs a name, and its location must hold a server home, recognised by its bin/bootstrap.jar. */
	@Override
	public IStatus validate() {
		IStatus status = super.validate();
		if (!status.isOK()) {
			return status;
		}
		IPath location = getRuntime().getLocation();
		if (location == null || !location.append("bin/bootstrap.jar").toFile().isFile()) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "The installation directory holds no tc Server: bin/bootstrap.jar is missing");
		}
		return Status.OK_STATUS;
	}
}
