/*
 * Stand-in for the AWS toolkit's EC2 support (not served by any registry): only the members that
 * the project calls. No machine is contacted: instances are records kept in memory, remote
 * commands and copies are recorded by RemoteCommandUtils, not run.
 */
package com.amazonaws.eclipse.ec2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.amazonaws.ec2.model.RunningInstance;

/**
 * Runs shell commands on instances and copies files to them. Here each instance's commands, in
 * order, and copied files (remote path to content) are kept in memory for anyone to read; a
 * recorded command does not fail.
 */
public class RemoteCommandUtils {

	private static final Map<String, List<String>> COMMANDS = new ConcurrentHashMap<String, List<String>>();

	private static final Map<String, Map<String, byte[]>> FILES = new ConcurrentHashMap<String, Map<String, byte[]>>();

	public void executeRemoteCommand(String command, RunningInstance instance) throws ShellCommandException {
		COMMANDS.computeIfAbsent(instance.getInstanceId(), id -> new CopyOnWriteArrayList<String>()).add(command);
	}

	public void copyRemoteFile(String localFile, String remoteFile, RunningInstance instance) throws IOException {
		byte[] content = Files.readAllBytes(Path.of(localFile));
		FILES.computeIfAbsent(instance.getInstanceId(), id -> new ConcurrentHashMap<String, byte[]>()).put(remoteFile, content);
	}

	public static List<String> getCommands(RunningInstance instance) {
		return COMMANDS.getOrDefault(instance.getInstanceId(), List.of());
	}

	public static Map<String, byte[]> getFiles(RunningInstance instance) {
		return FILES.getOrDefault(instance.getInstanceId(), Map.of());
	}
}
