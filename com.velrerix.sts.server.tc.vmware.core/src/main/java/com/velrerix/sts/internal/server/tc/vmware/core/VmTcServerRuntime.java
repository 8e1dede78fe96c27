/*
 * Runtime type that exposes its attributes through the IVmRuntime accessors and treats any guest
 * install as valid.
 */
package com.velrerix.sts.internal.server.tc.vmware.core;

import com.velrerix.sts.internal.server.tc.core.TcServerRuntime;
import com.velrerix.sts.server.commons.vmware.core.IVmRuntime;
import com.velrerix.sts.server.commons.vmware.core.VmRuntimeUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * {@link TcServerRuntime} subtype which allows for validating installs on virtual machines
 *
 *
 */
public class VmTcServerRuntime extends TcServerRuntime implements IVmRuntime {
	public String getVmAttribute(String attr, String defaultValue) {
		return getAttribute(attr, defaultValue);
	}
	
	public void setVmAttribute(String attr, String value) {
		setAttribute(attr, value);

	}

	@Override
	public IStatus validate() {
		// Guest installs skip the local checks in super.validate, so setupLaunch never fails
		// validation for them.
		if (VmRuntimeUtil.isGuestInstall(this))
			return Status.OK_STATUS;
		
		return super.validate();
	}
}
