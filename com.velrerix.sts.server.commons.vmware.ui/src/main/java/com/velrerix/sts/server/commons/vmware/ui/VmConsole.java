package com.velrerix.sts.server.commons.vmware.ui;

import com.velrerix.sts.server.commons.vmware.core.TailingInputStream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.ui.console.MessageConsole;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;

/**
 * A console that shows a server's log file as it grows, from the length the file has when the
 * console starts reading it. Destroying the console stops the reading; a console that is destroyed
 * again, as when a launch that destroyed it removes it from the console manager, stays as it is.
 */
public class VmConsole extends MessageConsole {

	private final ServerBehaviourDelegate server;

	private final TailingInputStream log;

	private boolean disposed;

	public VmConsole(ServerBehaviourDelegate server, String type, File file) {
		super(server.getServer().getName() + " [" + file.getName() + "]", type, null, true);
		this.server = server;
		this.log = new TailingInputStream(file);
		Thread reader = new Thread("Log reader for " + getName()) {
			public void run() {
				byte[] buffer = new byte[8192];
				OutputStream out = newMessageStream();
				try {
					try {
						for (int n = log.read(buffer, 0, buffer.length); n != -1; n = log.read(buffer, 0, buffer.length)) {
							out.write(buffer, 0, n);
						}
					}
					finally {
						out.close();
					}
				}
				catch (IOException e) {
					// the log was closed or cannot be read: the console shows no more of it
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public ServerBehaviourDelegate getServer() {
		return server;
	}

	@Override
	protected void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		try {
			log.close();
		}
		catch (IOException e) {
			// nothing more is read either way
		}
		super.dispose();
	}
}
