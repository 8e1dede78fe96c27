/*
 * Holds the plugin identifier, the same value as the activator's constant.
 */
package com.velrerix.sts.internal.server.tc.vmware.core;

public interface IVmTcServerCoreConstants {
	public static final String PLUGIN_ID = "com.velrerix.sts.server.tc.vmware.core";
}
