/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.internal.context.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.mylyn.context.core.IInteractionContext;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.FrameworkUtil;

/**
 * Keeps each context as a zip file in the plug-in's state location; the zip holds one properties
 * XML entry that lists the interesting elements.
 */
public class LocalContextStore {

	public File getFileForContext(String handleIdentifier) {
		File folder = Platform.getStateLocation(FrameworkUtil.getBundle(LocalContextStore.class)).append("contexts").toFile();
		folder.mkdirs();
		try {
			return new File(folder, URLEncoder.encode(handleIdentifier, "UTF-8") + ".xml.zip");
		} catch (UnsupportedEncodingException e) {
			// every Java runtime supports UTF-8
			throw new IllegalStateException(e);
		}
	}

	/**
	 * In this stub the zip's entry holds only the interesting elements, as a properties list keyed
	 * element.0, element.1 and so on, unlike Mylyn, which writes the context's interaction events
	 * as XML.
	 */
	public void saveContext(IInteractionContext context) {
		Properties properties = new Properties();
		for (int i = 0; i < context.getInteresting().size(); i++) {
			properties.setProperty("element." + i, context.getInteresting().get(i));
		}
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(getFileForContext(context.getHandleIdentifier())));
			try {
				out.putNextEntry(new ZipEntry("context.xml"));
				properties.storeToXML(out, context.getHandleIdentifier());
				out.closeEntry();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "org.eclipse.mylyn.tasks.ui", "Could not save context", e));
		}
	}

	public InteractionContext loadContext(String handleIdentifier) {
		InteractionContext context = new InteractionContext(handleIdentifier);
		File file = getFileForContext(handleIdentifier);
		if (file.exists()) {
			try {
				ZipInputStream in = new ZipInputStream(new FileInputStream(file));
				try {
					in.getNextEntry();
					Properties properties = new Properties();
					properties.loadFromXML(in);
					for (int i = 0; properties.containsKey("element." + i); i++) {
						context.getInteresting().add(properties.getProperty("element." + i));
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "org.eclipse.mylyn.tasks.ui", "Could not read context " + file, e));
			}
		}
		return context;
	}

}
