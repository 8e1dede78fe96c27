/*
 * Holds the tutorial authoring plug-in's icons as image descriptors from its icons folder.
 * getImage caches each image in the plug-in's own image registry, so the images last as long as
 * that registry.
 */
package com.velrerix.sts.internal.authoring;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Images of the tutorial authoring plug-in, shared by its image registry.
 */
public class AuthoringImages {

	public static final ImageDescriptor TUTORIAL_WIZBAN = create("icons/tutorial_wizban.gif");

	public static final ImageDescriptor CONTEXT = create("icons/context.gif");

	public static final ImageDescriptor CLEAR = create("icons/clear.gif");

	public static final ImageDescriptor STEP_COMPLETE = create("icons/step_complete.gif");

	public static final ImageDescriptor REMOVE = create("icons/remove.gif");

	public static final ImageDescriptor CAPTURE_CONTEXT = create("icons/capture_context.gif");

	public static final ImageDescriptor CAPTURE_EDITORS = create("icons/capture_editors.gif");

	private static ImageDescriptor create(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(AuthoringPlugin.PLUGIN_ID, path);
	}

	/**
	 * This needs a started plug-in, since getDefault is null outside start and stop. The
	 * descriptor's hash code is the key, so each descriptor's image is created on the first call
	 * and reused after that.
	 */
	public static Image getImage(ImageDescriptor descriptor) {
		String key = String.valueOf(descriptor.hashCode());
		if (AuthoringPlugin.getDefault().getImageRegistry().getDescriptor(key) == null) {
			AuthoringPlugin.getDefault().getImageRegistry().put(key, descriptor);
		}
		return AuthoringPlugin.getDefault().getImageRegistry().get(key);
	}

}
