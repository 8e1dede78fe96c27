/*
 * Stand-in for the AWS toolkit's EC2 support (not served by any registry): only the members that
 * the project calls. No machine is contacted: instances are records kept in memory, remote
 * commands and copies are recorded by RemoteCommandUtils, not run.
 */
package com.amazonaws.eclipse.ec2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.amazonaws.ec2.model.RunningInstance;

/**
 * Runs shell commands on instances and copies files to them. Here each instance's commands, in
 * order, and copied files (remote path to content) are kept in memory for anyone to read, and
 * written to <instance id>.log in the folder that the system property LOG_FOLDER names, if set; a
 * recorded command does not fail.
 */
public class RemoteCommandUtils {

	public static final String LOG_FOLDER = "com.amazonaws.eclipse.ec2.logs";

	private static final Map<String, List<String>> COMMANDS = new HashMap<String, List<String>>();

	private static final Map<String, Map<String, byte[]>> FILES = new HashMap<String, Map<String, byte[]>>();

	public void executeRemoteCommand(String command, RunningInstance instance) throws ShellCommandException {
		synchronized (COMMANDS) {
			List<String> commands = COMMANDS.get(instance.getInstanceId());
			if (commands == null) {
				commands = new ArrayList<String>();
				COMMANDS.put(instance.getInstanceId(), commands);
			}
			commands.add(command);
		}
		try {
			log(instance, command);
		}
		catch (IOException e) {
			throw new ShellCommandException("Cannot write the log of " + instance.getInstanceId() + ": " + e.getMessage());
		}
	}

	public void copyRemoteFile(String localFile, String remoteFile, RunningInstance instance) throws IOException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(localFile);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				content.write(buffer, 0, n);
			}
		}
		finally {
			in.close();
		}
		synchronized (FILES) {
			Map<String, byte[]> files = FILES.get(instance.getInstanceId());
			if (files == null) {
				files = new HashMap<String, byte[]>();
				FILES.put(instance.getInstanceId(), files);
			}
			files.put(remoteFile, content.toByteArray());
		}
		log(instance, "# copied " + localFile + " to " + remoteFile);
	}

	private static synchronized void log(RunningInstance instance, String line) throws IOException {
		String folder = System.getProperty(LOG_FOLDER);
		if (folder != null) {
			new File(folder).mkdirs();
			FileWriter writer = new FileWriter(new File(folder, instance.getInstanceId() + ".log"), true);
			try {
				writer.write(line + "\n");
			}
			finally {
				writer.close();
			}
		}
	}

	public static List<String> getCommands(RunningInstance instance) {
		synchronized (COMMANDS) {
			List<String> commands = COMMANDS.get(instance.getInstanceId());
			return commands == null ? Collections.<String>emptyList() : new ArrayList<String>(commands);
		}
	}

	public static Map<String, byte[]> getFiles(RunningInstance instance) {
		synchronized (FILES) {
			Map<String, byte[]> files = FILES.get(instance.getInstanceId());
			return files == null ? Collections.<String, byte[]>emptyMap() : new HashMap<String, byte[]>(files);
		}
	}
}
