/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TasksUiImages {

	public static final ImageDescriptor REPOSITORY_SUBMIT = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.eclipse.mylyn.tasks.ui", "icons/submit.gif");

}
