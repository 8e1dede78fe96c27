/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.context.core;

import org.eclipse.mylyn.internal.context.core.InteractionContextManager;

public class ContextCore {

	private static final InteractionContextManager MANAGER = new InteractionContextManager();

	public static InteractionContextManager getContextManager() {
		return MANAGER;
	}

}
