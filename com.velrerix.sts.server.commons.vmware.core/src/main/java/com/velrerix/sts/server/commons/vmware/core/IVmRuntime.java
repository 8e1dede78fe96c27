package com.velrerix.sts.server.commons.vmware.core;

import org.eclipse.wst.server.core.IRuntime;

/**
 * Provides convenience methods for accessing the attributes of a virtual machine runtime.
 * 
 */
public interface IVmRuntime {

	/** Attribute key for the self-provisioned guest install setting. */
	public static final String PROPERTY_GUEST_INSTALL = "com.velrerix.sts.server.commons.vmware.core.selfProvisioned";

	/** This is the path to the VMX file for the image. */
	public static final String PROPERTY_VMX_PATH = "com.velrerix.sts.server.commons.vmware.core.vmxPath";

	/** This is the username used to access the VM. */
	public static final String PROPERTY_USERNAME = "com.velrerix.sts.server.commons.vmware.core.username";

	/** This is the password used to access the VM. */
	public static final String PROPERTY_PASSWORD = "com.velrerix.sts.server.commons.vmware.core.password";

	/** This is the path to the JDK used by the VM. */
	public static final String PROPERTY_JDK = "com.velrerix.sts.server.commons.vmware.core.jdk";

	/** Name of the VM snapshot. */
	public static final String PROPERTY_SNAPSHOT = "com.velrerix.sts.server.commons.vmware.core.snapshot";

	/**
	 * The path to the pre-script.
	 */
	public static final String PROPERTY_PRE_SCRIPT = "com.velrerix.sts.server.commons.vmware.core.preScript";

	/**
	 * The path to the post-script.
	 */
	public static final String PROPERTY_POST_SCRIPT = "com.velrerix.sts.server.commons.vmware.core.postScript";

	/**
	 * @return the runtime object
	 */
	IRuntime getRuntime();

	/**
	 * Retrieves an attribute from the runtime.
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	String getVmAttribute(String key, String defaultValue);

	/**
	 * Sets an attribute value.
	 * 
	 * @param key
	 * @param value
	 */
	void setVmAttribute(String key, String value);

}
