/*
 * Holds the IDE UI's icons as image descriptors: three loaded from this plug-in's icons folder and
 * two taken from the workbench's shared images. getImage turns a descriptor into an image that is
 * created once and then reused from one registry.
 */
package com.velrerix.sts.internal.ide.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Images of the IDE UI, shared by an image registry.
 */
public class StsUiImages {

	public static final ImageDescriptor RUNTIME_ERROR = create("icons/runtime_error.gif");

	public static final ImageDescriptor RUNTIME_ERROR_ANALYSIS_SPRINGSOURCE = create("icons/rtea_springsource.gif");

	public static final ImageDescriptor RUNTIME_ERROR_ANALYSIS_COMMUNITY = create("icons/rtea_community.gif");

	/**
	 * ERROR and INFO read the workbench while the class initializes, so the class may be loaded
	 * only once the workbench is running.
	 */
	public static final ImageDescriptor ERROR = PlatformUI.getWorkbench().getSharedImages()
			.getImageDescriptor(ISharedImages.IMG_OBJS_ERROR_TSK);

	public static final ImageDescriptor INFO = PlatformUI.getWorkbench().getSharedImages()
			.getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK);

	private static ImageRegistry registry;

	private static ImageDescriptor create(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(IdeUiPlugin.PLUGIN_ID, path);
	}

	/**
	 * Keys the registry by the descriptor's hash code, so repeated calls with the same descriptor
	 * get the same image. The registry owns the images it returns. The no-argument ImageRegistry
	 * binds to the current thread's display, so the first call must come from the UI thread.
	 */
	public static synchronized Image getImage(ImageDescriptor descriptor) {
		if (registry == null) {
			registry = new ImageRegistry();
		}
		String key = String.valueOf(descriptor.hashCode());
		if (registry.getDescriptor(key) == null) {
			registry.put(key, descriptor);
		}
		return registry.get(key);
	}

}
