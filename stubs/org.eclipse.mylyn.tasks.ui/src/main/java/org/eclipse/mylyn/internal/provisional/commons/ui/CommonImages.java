/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.internal.provisional.commons.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class CommonImages {

	private static ImageRegistry registry;

	/** The image of the descriptor, created once and shared. */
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
