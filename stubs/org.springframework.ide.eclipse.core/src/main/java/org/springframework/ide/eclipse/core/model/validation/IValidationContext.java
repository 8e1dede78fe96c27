/*
 * Stand-in for Spring IDE's core (not served by any registry): only the members that the project
 * calls.
 */
package org.springframework.ide.eclipse.core.model.validation;

import org.springframework.ide.eclipse.core.model.IResourceModelElement;

/** What a validator's rules validate: the element in hand. */
public interface IValidationContext {

	IResourceModelElement getContextElement();

}
