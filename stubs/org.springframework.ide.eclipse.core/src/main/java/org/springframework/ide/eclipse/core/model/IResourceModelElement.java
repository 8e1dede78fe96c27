/*
 * Stand-in for Spring IDE's core (not served by any registry): only the members that the project
 * calls.
 */
package org.springframework.ide.eclipse.core.model;

import org.eclipse.core.resources.IResource;

/** An element of a model that a workspace resource holds. */
public interface IResourceModelElement {

	IResource getElementResource();

}
