/*
 * Provides two file helpers that report failures as CoreException: one resolves a plug-in entry to
 * a local file, the other copies one file onto another with cancellation checks.
 */
package com.velrerix.sts.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * The file at the path inside the plug-in, extracted to the file system if the plug-in is a jar.
	 */
	public static File getFile(Plugin plugin, String path) throws CoreException {
		// getEntry gives null when the bundle has no such entry, which becomes a CoreException
		// naming the bundle.
		URL entry = plugin.getBundle().getEntry(path);
		if (entry == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.core", "No file " + path + " in "
					+ plugin.getBundle().getSymbolicName()));
		}
		try {
			// FileLocator.toFileURL extracts the entry into a cache when the bundle is packed, so
			// the returned File exists on disk.
			return new File(FileLocator.toFileURL(entry).getPath());
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.core", "Could not extract " + path, e));
		}
	}

	public static void copyFile(File source, File target, IProgressMonitor monitor) throws CoreException {
		try {
			InputStream in = new FileInputStream(source);
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > 0) {
						// Checked after each read and before its write, so cancelling leaves the
						// target holding only the chunks copied so far; the unchecked
						// OperationCanceledException passes by the IOException catch.
						Policy.checkCancelled(monitor);
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.core", "Could not copy " + source
					+ " to " + target, e));
		} finally {
			if (monitor != null) {
				// done runs on success, failure and cancellation alike.
				monitor.done();
			}
		}
	}

}
