package com.velrerix.sts.server.commons.vmware.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.internal.core.OutputStreamMonitor;

/**
 * Proxy to the console (output, error) that tails files.
 */
public class FileStreamsProxy implements IStreamsProxy {

	/**
	 * Monitor for the error file.
	 */
	private FileOutputStreamMonitor errorStreamMonitor = null;

	/**
	 * Monitor for the output file.
	 */
	private FileOutputStreamMonitor outputStreamMonitor = null;
	
	/**
	 * Sub-class of the OutputStreamMonitor that exposes its protected methods.
	 */
	private static class FileOutputStreamMonitor extends OutputStreamMonitor {
		private final InputStream stream;
		public FileOutputStreamMonitor(InputStream stream, String encoding) {
			super(stream, encoding);
			this.stream = stream;
		}
		/**
		 * Re-declared here so the enclosing proxy can call kill and startMonitoring, which are
		 * protected in OutputStreamMonitor. Killing also closes the tailed file, which ends the
		 * monitor's blocked read.
		 */
		protected void kill() {
			super.kill();
			try {
				stream.close();
			} catch (IOException e) {
				// ignore
			}
		}
		protected void startMonitoring() {
			super.startMonitoring("File stream monitor");
		}
	}

	/**
	 * Creates a proxy that tails the specified files. Clients can retrieve
	 * the monitors for standard error and standard output.
	 * 
	 * @param outfile file to tail as standard output, may be null
	 * @param errfile file to tail as standard error, may be null
	 * @param encoding stream encoding
	 */
	public FileStreamsProxy(File outfile, File errfile, String encoding) {
		// Start reading output and error streams as soon as possible
		if (outfile!=null) {
			// Monitoring begins in the constructor, so no separate start call is needed; a null
			// file leaves its monitor null.
			outputStreamMonitor = new FileOutputStreamMonitor(new TailingInputStream(outfile), encoding);
			outputStreamMonitor.startMonitoring();
		}
		if (errfile!=null) {
			errorStreamMonitor = new FileOutputStreamMonitor(new TailingInputStream(errfile), encoding);
			errorStreamMonitor.startMonitoring();
		}
	}

	@Override
	public IStreamMonitor getErrorStreamMonitor() {
		// Null when no error file was given.
		return errorStreamMonitor;
	}

	@Override
	public IStreamMonitor getOutputStreamMonitor() {
		return outputStreamMonitor;
	}

	/**
	 * Input is discarded; the tailed files are only read.
	 */
	@Override
	public void write(String input) throws IOException {
	}

	public void stop() {
		// Either monitor may be null, depending on which files were given.
		if (outputStreamMonitor != null) {
			outputStreamMonitor.kill();
		}
		if (errorStreamMonitor != null) {
			errorStreamMonitor.kill();
		}
	}
}
