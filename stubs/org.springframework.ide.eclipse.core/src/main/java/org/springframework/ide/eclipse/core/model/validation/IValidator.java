/*
 * Stand-in for Spring IDE's core (not served by any registry): only the members that the project
 * calls.
 */
package org.springframework.ide.eclipse.core.model.validation;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Validates a project; registered at the extension point org.springframework.ide.eclipse.core.validators. */
public interface IValidator {

	void validate(IProject project, IProgressMonitor monitor) throws CoreException;

}
