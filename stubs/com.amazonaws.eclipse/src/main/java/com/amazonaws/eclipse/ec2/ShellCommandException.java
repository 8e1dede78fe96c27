/*
 * Stand-in for the AWS toolkit's EC2 support (not served by any registry): only the members that
 * the project calls. No machine is contacted: instances are records kept in memory, remote
 * commands and copies are recorded by RemoteCommandUtils, not run.
 */
package com.amazonaws.eclipse.ec2;

/** A shell command that failed on an instance. */
public class ShellCommandException extends Exception {

	private static final long serialVersionUID = 1L;

	public ShellCommandException(String message) {
		super(message);
	}
}
