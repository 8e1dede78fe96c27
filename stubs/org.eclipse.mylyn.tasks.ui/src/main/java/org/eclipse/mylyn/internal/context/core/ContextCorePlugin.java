/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.internal.context.core;

public class ContextCorePlugin {

	private static final LocalContextStore CONTEXT_STORE = new LocalContextStore();

	public static LocalContextStore getContextStore() {
		return CONTEXT_STORE;
	}

}
