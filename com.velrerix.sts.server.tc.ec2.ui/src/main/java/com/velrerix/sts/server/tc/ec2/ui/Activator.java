/*
 * Keeps the bundle's activator reachable through getDefault() between start and stop, and reads
 * the plug-in's bundled license.txt as text.
 */
package com.velrerix.sts.server.tc.ec2.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator class; holds the licence text that the plug-in ships in license.txt.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.velrerix.sts.server.tc.ec2.ui"; //$NON-NLS-1$

	private static Activator plugin;

	public static Activator getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned only after super.start succeeds, so getDefault() stays null until then; stop()
		// clears it before super.stop.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/** The licence text, or null (logged) when it cannot be read. */
	public String getLicenseText() {
		try {
			// false keeps the path literal, with no argument substitution; a missing file surfaces
			// as an IOException and takes the logging branch.
			InputStream in = FileLocator.openStream(getBundle(), new Path("license.txt"), false);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				// Reads 8 KB chunks until end of stream and then decodes all the bytes as UTF-8 at
				// once, so a multi-byte character split across two chunks still decodes correctly.
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "Cannot read license.txt", e));
			return null;
		}
	}
}
