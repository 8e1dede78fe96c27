/*
 * Runtime adapter that exposes VMware settings for a server runtime. The image path, guest JDK,
 * user name and password are obtained by passing this object to VmRuntimeUtil, and the version
 * handler is chosen by the runtime type id.
 */
package com.velrerix.sts.server.vmware.internal.core;

import com.velrerix.server.ide.runtime.core.IServerVersionHandler;
import com.velrerix.server.ide.runtime.internal.core.ServerRuntime;
import com.velrerix.sts.server.commons.vmware.core.IVmRuntime;
import com.velrerix.sts.server.commons.vmware.core.VmRuntimeUtil;

public class VmServerRuntime extends ServerRuntime implements IVmRuntime {

	public VmServerRuntime() {
		super();
	}

	@Override
	public IServerVersionHandler getVersionHandler() {
		return VmServerVersionHelper.getVersionHandler(getRuntime().getRuntimeType().getId());
	}

	/**
	 * Delegates to the inherited attribute store, returning defaultValue when the inherited
	 * getAttribute has no value for the key.
	 */
	public String getVmAttribute(String key, String defaultValue) {
		return super.getAttribute(key, defaultValue);
	}

	public String getVmImagePath() {
		return VmRuntimeUtil.getVmImagePath(this);
	}

	public String getVmJdk() {
		return VmRuntimeUtil.getVmJdk(this);
	}

	public String getVmPassword() {
		return VmRuntimeUtil.getVmPassword(this);
	}

	public String getVmUsername() {
		return VmRuntimeUtil.getVmUsername(this);
	}

	public void setVmAttribute(String key, String value) {
		super.setAttribute(key, value);
	}

}
