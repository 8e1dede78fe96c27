/*
 * Stand-in for Spring IDE's core (not served by any registry): only the members that the project
 * calls.
 */
package org.springframework.ide.eclipse.core.java;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

public class JdtUtils {

	/** True for an open project with the Java nature. */
	public static boolean isJavaProject(IProject project) {
		try {
			return project != null && project.isAccessible() && project.hasNature(JavaCore.NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

}
