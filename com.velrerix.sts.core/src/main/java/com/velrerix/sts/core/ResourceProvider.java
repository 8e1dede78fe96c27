package com.velrerix.sts.core;

/**
 * Resolves the URLs of the resources the IDE uses, such as "knowledge.base". Each one is set by
 * the system property "com.velrerix.sts.resource." followed by its key.
 */
public class ResourceProvider {

	public static final String PROPERTY_PREFIX = "com.velrerix.sts.resource.";

	/**
	 * Returns the URL configured for the key, or null when none is.
	 */
	public static String getUrl(String key) {
		return System.getProperty(PROPERTY_PREFIX + key);
	}

}
