/*
 * Stand-in for the VMware Lab Manager service (not served by any registry; a server that commands
 * other machines, so not rebuilt). The library of the Lab Manager named by a host is kept in the
 * file <host>.properties of the folder that the system property "com.vmware.labmanager.library"
 * names:
 *   user.<name>=<password>
 *   configuration.<id>=<name>, configuration.<id>.type=workspace|library,
 *   configuration.<id>.fenceMode=<mode>
 *   machine.<id>=<name>, machine.<id>.configuration=<id>, machine.<id>.status=<code>,
 *   machine.<id>.deployed=true|false, machine.<id>.internalIP, .externalIP, .host
 */
package com.vmware.labmanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Unlike a real Lab Manager, which deploys machines on its hosts, every call here reloads the
 * whole properties library and any change rewrites that file. As a result, deploy only marks each
 * machine of the configuration as deployed, with status 2 and this host, and starts nothing.
 * Likewise, cloneToWorkspace copies just each machine's name and configuration link, not its
 * addresses or status.
 */
public class LabManager {

	public static final String LIBRARY_PROPERTY = "com.vmware.labmanager.library";

	public static final String WORKSPACE = "workspace";

	private static final int STATUS_ON = 2;

	private final String host;

	private final File file;

	public LabManager(String host, String username, String password) throws LabManagerException {
		this.host = host;
		String folder = System.getProperty(LIBRARY_PROPERTY);
		if (folder == null) {
			throw new LabManagerException("No Lab Manager library: system property " + LIBRARY_PROPERTY + " is not set");
		}
		this.file = new File(folder, host + ".properties");
		if (!file.isFile()) {
			throw new LabManagerException("Unknown Lab Manager host: " + host);
		}
		if (password == null || !password.equals(load().getProperty("user." + username))) {
			throw new LabManagerException("Invalid username or password");
		}
	}

	public synchronized Configuration[] listConfigurations(String type) throws LabManagerException {
		Properties library = load();
		List<Configuration> configurations = new ArrayList<Configuration>();
		for (int id : ids(library, "configuration.")) {
			if (type.equals(library.getProperty("configuration." + id + ".type"))) {
				configurations.add(new Configuration(id, library.getProperty("configuration." + id)));
			}
		}
		return configurations.toArray(new Configuration[configurations.size()]);
	}

	public synchronized Configuration getConfiguration(int id) throws LabManagerException {
		String name = load().getProperty("configuration." + id);
		return name != null ? new Configuration(id, name) : null;
	}

	public synchronized Machine[] listMachines(int configurationId) throws LabManagerException {
		Properties library = load();
		List<Machine> machines = new ArrayList<Machine>();
		for (int id : machineIds(library, configurationId)) {
			String key = "machine." + id;
			machines.add(new Machine(configurationId, library.getProperty(key),
					Integer.parseInt(library.getProperty(key + ".status", "1")),
					Boolean.parseBoolean(library.getProperty(key + ".deployed")),
					library.getProperty(key + ".internalIP", ""), library.getProperty(key + ".externalIP", ""),
					library.getProperty(key + ".host", "")));
		}
		return machines.toArray(new Machine[machines.size()]);
	}

	/** Copies the configuration and its machines into the workspace; returns the new id. */
	public synchronized int cloneToWorkspace(int configurationId, String newName) throws LabManagerException {
		Properties library = load();
		checkExists(library, configurationId);
		int newId = nextId(library, "configuration.");
		library.setProperty("configuration." + newId, newName);
		library.setProperty("configuration." + newId + ".type", WORKSPACE);
		for (int id : machineIds(library, configurationId)) {
			int copy = nextId(library, "machine.");
			library.setProperty("machine." + copy, library.getProperty("machine." + id));
			library.setProperty("machine." + copy + ".configuration", String.valueOf(newId));
		}
		store(library);
		return newId;
	}

	/** Deploys the configuration's machines with the given fence mode on this Lab Manager's host. */
	public synchronized void deploy(int configurationId, int fenceMode) throws LabManagerException {
		Properties library = load();
		checkExists(library, configurationId);
		library.setProperty("configuration." + configurationId + ".fenceMode", String.valueOf(fenceMode));
		for (int id : machineIds(library, configurationId)) {
			library.setProperty("machine." + id + ".deployed", "true");
			library.setProperty("machine." + id + ".status", String.valueOf(STATUS_ON));
			library.setProperty("machine." + id + ".host", host);
		}
		store(library);
	}

	private void checkExists(Properties library, int configurationId) throws LabManagerException {
		if (library.getProperty("configuration." + configurationId) == null) {
			throw new LabManagerException("No configuration with id " + configurationId);
		}
	}

	private static TreeSet<Integer> ids(Properties library, String prefix) {
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (String key : library.stringPropertyNames()) {
			if (key.startsWith(prefix) && key.indexOf('.', prefix.length()) < 0) {
				ids.add(Integer.valueOf(key.substring(prefix.length())));
			}
		}
		return ids;
	}

	private static int nextId(Properties library, String prefix) {
		TreeSet<Integer> ids = ids(library, prefix);
		return ids.isEmpty() ? 1 : ids.last() + 1;
	}

	private static List<Integer> machineIds(Properties library, int configurationId) {
		List<Integer> machines = new ArrayList<Integer>();
		for (int id : ids(library, "machine.")) {
			if (String.valueOf(configurationId).equals(library.getProperty("machine." + id + ".configuration"))) {
				machines.add(id);
			}
		}
		return machines;
	}

	private Properties load() throws LabManagerException {
		Properties library = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				library.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new LabManagerException("Cannot read the library " + file + ": " + e.getMessage());
		}
		return library;
	}

	private void store(Properties library) throws LabManagerException {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				library.store(out, "Lab Manager library of " + host);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new LabManagerException("Cannot write the library " + file + ": " + e.getMessage());
		}
	}

}
