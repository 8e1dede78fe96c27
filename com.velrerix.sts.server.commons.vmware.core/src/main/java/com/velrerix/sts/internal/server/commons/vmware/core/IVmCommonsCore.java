/*
 * Holds the plug-in identifier, which VixCallback passes when it creates its VixVM.
 */
package com.velrerix.sts.internal.server.commons.vmware.core;

public interface IVmCommonsCore {

	/** Plug-in Id: 'com.velrerix.sts.server.commons.vmware.core' */
	String PLUGIN_ID = "com.velrerix.sts.server.commons.vmware.core";

}
