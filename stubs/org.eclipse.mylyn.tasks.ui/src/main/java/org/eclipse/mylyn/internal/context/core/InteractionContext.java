/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.internal.context.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mylyn.context.core.IInteractionContext;

public class InteractionContext implements IInteractionContext {

	private final String handleIdentifier;

	private final List<String> interesting = new ArrayList<String>();

	public InteractionContext(String handleIdentifier) {
		this.handleIdentifier = handleIdentifier;
	}

	public String getHandleIdentifier() {
		return handleIdentifier;
	}

	public List<String> getInteresting() {
		return interesting;
	}

}
