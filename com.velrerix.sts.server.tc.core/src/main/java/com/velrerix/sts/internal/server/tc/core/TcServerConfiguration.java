/*
 * Reads a server instance's server.xml into the Tomcat tools' XML model and turns its connectors
 * into server ports. load() must succeed before getServerPorts() or getMainPort() is called, since
 * only load() assigns the parsed document and the instance that wraps it; getMainPort() builds on
 * getServerPorts().
 */
package com.velrerix.sts.internal.server.tc.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.server.tomcat.core.internal.xml.Factory;
import org.eclipse.jst.server.tomcat.core.internal.xml.server40.Connector;
import org.eclipse.jst.server.tomcat.core.internal.xml.server40.Server;
import org.eclipse.jst.server.tomcat.core.internal.xml.server40.ServerInstance;
import org.eclipse.wst.server.core.ServerPort;

/**
 * The configuration of a tc Server instance, read from the server.xml of its configuration folder.
 */
public class TcServerConfiguration {

	/**
	 * Root of the parsed server.xml, set by load().
	 */
	protected Server server;

	protected ServerInstance serverInstance;

	/** The folder is read by load(). */
	public TcServerConfiguration(TcServer tcServer, IFolder folder) {
	}

	public void load(IFolder folder, IProgressMonitor monitor) throws CoreException {
		try {
			// The finally below closes the stream whether parsing succeeds or not; an IOException
			// raised here, including one from close(), becomes a CoreException naming the folder.
			InputStream in = folder.getFile("server.xml").getContents();
			try {
				server = new Factory().loadDocument(in);
				serverInstance = new ServerInstance(server, null, null);
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, TcServerRuntime.PLUGIN_ID, "Cannot read server.xml in " + folder.getFullPath(), e));
		}
	}

	/** A port for each connector; protocol "HTTP" or "AJP". */
	public List<ServerPort> getServerPorts() {
		List<ServerPort> ports = new ArrayList<ServerPort>();
		// One port per connector, in server.xml order, and any protocol not starting with AJP
		// counts as HTTP: protocol "HTTP/1.1" on port "8080" gives id "HTTP8080" with protocol
		// HTTP, and "AJP/1.3" on "8009" gives "AJP8009" with AJP. A port value that is not an
		// integer makes parseInt throw NumberFormatException.
		for (Connector connector : serverInstance.getServer().getConnectors()) {
			String protocol = connector.getProtocol().startsWith("AJP") ? "AJP" : "HTTP";
			ports.add(new ServerPort(protocol + connector.getPort(), connector.getProtocol(), Integer.parseInt(connector.getPort()), protocol));
		}
		return ports;
	}

	/** The first HTTP port, or null when there is none. */
	public ServerPort getMainPort() {
		// The ports are rebuilt on every call, so the result follows the connectors as last
		// loaded.
		for (ServerPort port : getServerPorts()) {
			if ("HTTP".equals(port.getProtocol())) {
				return port;
			}
		}
		return null;
	}
}
