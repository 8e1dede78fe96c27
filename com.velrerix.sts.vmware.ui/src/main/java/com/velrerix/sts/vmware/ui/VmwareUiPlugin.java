package com.velrerix.sts.vmware.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Lab Manager UI plug-in.
 */
public class VmwareUiPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.velrerix.sts.vmware.ui";

	private static VmwareUiPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static VmwareUiPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the image of the plug-in's icons folder at the given path, shared by the plug-in's
	 * image registry.
	 */
	public static Image getImage(String path) {
		ImageRegistry registry = getDefault().getImageRegistry();
		Image image = registry.get(path);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + path);
			registry.put(path, descriptor);
			image = registry.get(path);
		}
		return image;
	}

}
