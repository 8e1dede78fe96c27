package com.velrerix.server.ide.runtime.internal.core.command;

import com.velrerix.server.ide.runtime.core.IServerBehaviour;
import com.velrerix.server.ide.runtime.core.ServerUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.TimeoutException;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.eclipse.debug.core.ILaunch;

/**
 * Runs an operation over JMX against the launched server: the host is the one its launch recorded
 * (the loopback when none is recorded), the port is the server's MBean server port. Connecting is
 * retried while the server starts, for up to 30 seconds.
 */
public abstract class AbstractJmxServerCommand {

	/** The launch attribute that holds the host of the launched server. */
	public static final String HOST_ATTRIBUTE = "com.velrerix.server.ide.runtime.coredeployer.ip";

	private static final long TIMEOUT = 30000;

	protected interface JmxServerCommandTemplate {
		Object invokeOperation(MBeanServerConnection connect) throws Exception;
	}

	protected final IServerBehaviour serverBehaviour;

	protected AbstractJmxServerCommand(IServerBehaviour serverBehaviour) {
		this.serverBehaviour = serverBehaviour;
	}

	protected Object execute(JmxServerCommandTemplate template) throws IOException, TimeoutException {
		ILaunch launch = ServerUtils.getServer(serverBehaviour).getServer().getLaunch();
		String host = launch == null ? null : launch.getAttribute(HOST_ATTRIBUTE);
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://"
				+ (host == null ? InetAddress.getLoopbackAddress().getHostAddress() : host) + ":"
				+ ServerUtils.getServer(serverBehaviour).getMBeanServerPort() + "/jmxrmi");
		long deadline = System.currentTimeMillis() + TIMEOUT;
		JMXConnector connector = null;
		while (connector == null) {
			try {
				connector = JMXConnectorFactory.connect(url, Collections.singletonMap(JMXConnectorFactory.DEFAULT_CLASS_LOADER,
						AbstractJmxServerCommand.class.getClassLoader()));
			}
			catch (IOException e) {
				if (System.currentTimeMillis() > deadline) {
					throw new TimeoutException("No answer from " + url + ": " + e.getMessage());
				}
				try {
					Thread.sleep(500);
				}
				catch (InterruptedException ie) {
					throw new TimeoutException("Interrupted while connecting to " + url);
				}
			}
		}
		try {
			return template.invokeOperation(connector.getMBeanServerConnection());
		}
		catch (IOException e) {
			throw e;
		}
		catch (TimeoutException e) {
			throw e;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new IOException(e);
		}
		finally {
			connector.close();
		}
	}
}
