/*
 * Stand-in for the VMware VIX API (not served by any registry; it drives virtual machines of a
 * VMware host). This machine is the guest: guest commands run with bash, the guest address is the
 * host that the system property "com.vmware.vix.guest.address" names, shared folders are linked
 * under the guest's shared-folder root /mnt/hgfs, listings and file checks are local, and the
 * snapshot names are read from the .vmsd file beside the .vmx file.
 */
package com.vmware.vixapi;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class VixVM {

	public static final String GUEST_ADDRESS_PROPERTY = "com.vmware.vix.guest.address";

	private static final Path SHARED_FOLDER_ROOT = Paths.get("/mnt/hgfs");

	private static final Pattern SNAPSHOT_NAME = Pattern.compile("snapshot\\d+\\.displayName\\s*=\\s*\"(.*)\"");

	private final String pluginId;

	private File vmx;

	public VixVM(String pluginId) {
		this.pluginId = pluginId;
	}

	public void connectToVM(IProgressMonitor monitor, String path, String username, String password) throws CoreException {
		if (!new File(path).isFile()) {
			throw error("Cannot open the virtual machine " + path + ": the file does not exist", null);
		}
		vmx = new File(path);
	}

	public void disconnectFromCurrentVM() {
		vmx = null;
	}

	/** The operating system of this machine, the guest. */
	public String getOsFamily() {
		return System.getProperty("os.name");
	}

	public InetAddress getGuestAddress() throws CoreException {
		String host = System.getProperty(GUEST_ADDRESS_PROPERTY);
		if (host == null) {
			throw error("No guest address: set the system property " + GUEST_ADDRESS_PROPERTY, null);
		}
		try {
			return InetAddress.getByName(host);
		}
		catch (IOException e) {
			throw error("Unknown guest address " + host, e);
		}
	}

	/** Runs the command line with bash in the guest and waits until it ends. */
	public void runBlockingTerminalCommand(IProgressMonitor monitor, String commandLine, String workingDirectory,
			boolean activateWindow, boolean wait) throws CoreException {
		try {
			ProcessBuilder builder = new ProcessBuilder("/bin/bash", "-c", commandLine).redirectErrorStream(true)
					.redirectOutput(new File("/dev/null"));
			Process process = builder.start();
			if (wait) {
				process.waitFor();
			}
		}
		catch (IOException e) {
			throw error("Cannot run in the guest: " + commandLine, e);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public String readVariable(IProgressMonitor monitor, String name) throws CoreException {
		return System.getenv(name);
	}

	public boolean doesFileExistOnGuest(IProgressMonitor monitor, String path) throws CoreException {
		return new File(path).exists();
	}

	/** The names of the entries of a guest folder; an absent folder lists nothing. */
	public List<String> getDirectoryListingInGuest(IProgressMonitor monitor, String path) throws CoreException {
		String[] names = new File(path).list();
		return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
	}

	/** Links each host folder (value) under the shared-folder root by its share name (key). */
	public void setupSharedFolders(IProgressMonitor monitor, String vmxPath, Map<String, String> folders, String launchName)
			throws CoreException {
		try {
			Files.createDirectories(SHARED_FOLDER_ROOT);
			for (Map.Entry<String, String> folder : folders.entrySet()) {
				Path link = SHARED_FOLDER_ROOT.resolve(folder.getKey());
				Files.deleteIfExists(link);
				Files.createSymbolicLink(link, Paths.get(folder.getValue()));
			}
		}
		catch (IOException e) {
			throw error("Cannot share folders with the guest: " + e.getMessage(), e);
		}
	}

	public void removeSharedFolder(String name) throws CoreException {
		Path link = SHARED_FOLDER_ROOT.resolve(name);
		try {
			if (Files.isSymbolicLink(link)) {
				Files.delete(link);
			}
		}
		catch (IOException e) {
			throw error("Cannot remove the shared folder " + name, e);
		}
	}

	/** The display names of the snapshots listed in the .vmsd file beside the .vmx file. */
	public List<String> getSnapshotNames() throws CoreException {
		List<String> names = new ArrayList<String>();
		File vmsd = new File(vmx.getPath().replaceFirst("\\.vmx$", "") + ".vmsd");
		if (vmsd.isFile()) {
			try {
				for (String line : Files.readAllLines(vmsd.toPath())) {
					Matcher matcher = SNAPSHOT_NAME.matcher(line.trim());
					if (matcher.matches()) {
						names.add(matcher.group(1));
					}
				}
			}
			catch (IOException e) {
				throw error("Cannot read " + vmsd, e);
			}
		}
		return names;
	}

	private CoreException error(String message, Throwable cause) {
		return new CoreException(new Status(IStatus.ERROR, pluginId, message, cause));
	}

}
