/*
 * Stand-in for the dm Server (this product's maker's server, which may not be fetched): a plain
 * Java main that the launch starts with the jars of the server home's lib folder. Its home is the
 * folder above lib; it logs to serviceability/logs/logging.log there. The JVM serves the platform
 * MBean server on the JMX port of the VM arguments (com.sun.management.jmxremote.port). The MBean
 * com.velrerix.server:type=Deployer installs a bundle jar; once the admin bundle
 * (com.velrerix.server.admin) is installed, com.velrerix.server:type=BundleAdmin lists the
 * installed bundles and answers the command "ss" about them.
 */
package com.velrerix.server;

import com.velrerix.server.management.remote.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class Launcher {

	public static final String ADMIN_BUNDLE = "com.velrerix.server.admin";

	private static final Map<Long, Bundle> BUNDLES = new TreeMap<Long, Bundle>();

	private static PrintWriter log;

	public interface DeployerMBean {
		long deploy(String uri) throws Exception;
	}

	public interface BundleAdminMBean {
		Map<Long, Bundle> retrieveBundles();

		String execute(String command);
	}

	public static void main(String[] args) throws Exception {
		File home = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile().getParentFile();
		File logFile = new File(home, "serviceability/logs/logging.log");
		logFile.getParentFile().mkdirs();
		log = new PrintWriter(new FileWriter(logFile, true), true);
		final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		DeployerMBean deployer = new DeployerMBean() {
			public long deploy(String uri) throws Exception {
				return Launcher.deploy(server, uri);
			}
		};
		server.registerMBean(new StandardMBean(deployer, DeployerMBean.class), new ObjectName("com.velrerix.server:type=Deployer"));
		log("Server started with class path " + System.getProperty("java.class.path"));
		Thread.currentThread().join();
	}

	private static synchronized long deploy(MBeanServer server, String uri) throws Exception {
		JarFile jar = new JarFile(new File(new URI(uri)));
		try {
			Attributes headers = jar.getManifest().getMainAttributes();
			Bundle bundle = new Bundle(BUNDLES.size() + 1, headers.getValue("Bundle-SymbolicName"), headers.getValue("Bundle-Version"), "ACTIVE");
			BUNDLES.put(bundle.getId(), bundle);
			log("Installed bundle " + bundle.getSymbolicName() + " " + bundle.getVersion() + " from " + uri);
			if (ADMIN_BUNDLE.equals(bundle.getSymbolicName())) {
				server.registerMBean(new StandardMBean(new BundleAdminMBean() {
					public Map<Long, Bundle> retrieveBundles() {
						synchronized (Launcher.class) {
							return new TreeMap<Long, Bundle>(BUNDLES);
						}
					}

					public String execute(String command) {
						log("Command: " + command);
						if (!"ss".equals(command.trim())) {
							return "Unknown command: " + command;
						}
						StringBuilder answer = new StringBuilder();
						for (Bundle installed : retrieveBundles().values()) {
							answer.append(installed.getId()).append('\t').append(installed.getState()).append('\t').append(installed.getSymbolicName()).append('_')
									.append(installed.getVersion()).append('\n');
						}
						return answer.toString();
					}
				}, BundleAdminMBean.class), new ObjectName("com.velrerix.server:type=BundleAdmin"));
			}
			return bundle.getId();
		}
		finally {
			jar.close();
		}
	}

	private static void log(String message) {
		log.println("[" + LocalDateTime.now() + "] " + message);
	}
}
