/*
 * Opens URI connections with 30-second connect and read timeouts, and checks the progress monitor
 * before connecting and, for streams, before each read. getLastModified sends a HEAD request for
 * HTTP URIs and disconnects afterwards. stream checks the HTTP status and wraps the body so that
 * reading can be cancelled.
 */
package com.velrerix.sts.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

/**
 * Reads resources over HTTP.
 */
public class HttpUtil {

	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Returns the Last-Modified time the server reports for the resource, or -1 when it reports
	 * none.
	 */
	public static long getLastModified(URI uri, IProgressMonitor monitor) throws CoreException {
		try {
			URLConnection connection = open(uri, monitor);
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).setRequestMethod("HEAD");
			}
			try {
				long lastModified = connection.getLastModified();
				// URLConnection reports 0 when there is no Last-Modified header, and that maps to
				// -1.
				return lastModified != 0 ? lastModified : -1;
			} finally {
				if (connection instanceof HttpURLConnection) {
					((HttpURLConnection) connection).disconnect();
				}
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.core", "Failed to connect to " + uri, e));
		}
	}

	/**
	 * Opens the resource for reading; reading stops with OperationCanceledException once the
	 * monitor is cancelled.
	 */
	public static InputStream stream(URI uri, final IProgressMonitor monitor) throws IOException {
		URLConnection connection = open(uri, monitor);
		// getResponseCode sends the request, and any status other than 200 becomes an IOException
		// carrying the status message; non-HTTP connections skip this check.
		if (connection instanceof HttpURLConnection
				&& ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(uri + ": " + ((HttpURLConnection) connection).getResponseMessage());
		}
		return new FilterInputStream(connection.getInputStream()) {
			// FilterInputStream.read(byte[]) delegates to this method, so both bulk reads check
			// the monitor; the caller owns the returned stream and must close it.
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				checkCanceled(monitor);
				return super.read(b, off, len);
			}
		};
	}

	private static URLConnection open(URI uri, IProgressMonitor monitor) throws IOException {
		checkCanceled(monitor);
		URLConnection connection = uri.toURL().openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static void checkCanceled(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

}
