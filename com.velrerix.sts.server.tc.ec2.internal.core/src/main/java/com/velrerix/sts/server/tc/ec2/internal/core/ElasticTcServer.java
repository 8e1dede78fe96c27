package com.velrerix.sts.server.tc.ec2.internal.core;

import com.amazonaws.ec2.model.RunningInstance;
import com.amazonaws.eclipse.ec2.RemoteCommandUtils;
import com.amazonaws.eclipse.ec2.ShellCommandException;
import com.amazonaws.eclipse.wtp.tomcat.Ec2TomcatServer;

import java.io.File;

@SuppressWarnings("restriction")
public class ElasticTcServer extends Ec2TomcatServer {

	/**
	 * Shared by every server; the target instance is passed on each call.
	 */
	private static final RemoteCommandUtils remoteCommandUtils = new RemoteCommandUtils();

	private static final String WEBAPPS_ROOT_DIR = "/opt/springsource/tcServer-6.0/tomcat-6.0.19.A/webapps/"; 

	public ElasticTcServer(RunningInstance instance) {
		super(instance);
	}

	@Override
	public void start() throws Exception {
		try {
			// Ensures tcserver is installed.
			remoteCommandUtils.executeRemoteCommand("cd /root && ./install --I_accept_the_license", instance);
		} catch (ShellCommandException e) {
			// Ignored.
		}
		
		String startupCommand = null;
		if (this.isDebugMode()) {
			// Start with JPDA debugging listening on port 443
			startupCommand = "JPDA_ADDRESS=443 JAVA_HOME=/usr/lib/jvm/java-6-sun-1.6.0.10 " +
					"/opt/springsource/tcServer-6.0/tomcat-6.0.19.A/bin/catalina.sh jpda start";
			
		} else {
			startupCommand = "JAVA_HOME=/usr/lib/jvm/java-6-sun-1.6.0.10 /opt/springsource/tcServer-6.0/tomcat-6.0.19.A/bin/catalina.sh start";
		}
		
		remoteCommandUtils.executeRemoteCommand(startupCommand, instance);
		
		// Give Tomcat some time to start listening after the shell command returns
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public void stop() throws Exception {
		String shutdownCommand = "nohup /bin/fuser -k /opt/springsource/tcServer-6.0/tomcat-6.0.19.A/logs/catalina.out &";
		try {
			remoteCommandUtils.executeRemoteCommand(shutdownCommand, instance);
		} catch (Exception e) {
			// Ignored.
		}
		// Wait a short time so that Tomcat has stopped before anything else runs
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads, unpacks into webapps under moduleName, touches JSPs, then restarts; each step needs
	 * the previous one's files.
	 */
	public void publish(File archiveFile, String moduleName) throws Exception {
		/*
		 * Upload the new WAR to the /tmp directory
		 */
		String remoteFile = "/tmp/" + archiveFile.getName();
		remoteCommandUtils.copyRemoteFile(archiveFile.getAbsolutePath(), remoteFile, instance);

		/*
		 * Unzip the new WAR into Tomcat's webapp directory
		 */
		String remoteDirectory = WEBAPPS_ROOT_DIR + moduleName ;
		// -o overwrites existing files without prompting, so republishing a module replaces it in
		// place.
		String unzipCommand = "/usr/bin/unzip -o -q " + quote(remoteFile) + " -d " + quote(remoteDirectory);
		remoteCommandUtils.executeRemoteCommand(unzipCommand, instance);

		/*
		 * Touch the JSPs so that Tomcat knows they are newly modified
		 */
		String touchCommand = "/usr/bin/find " + quote(remoteDirectory) + " -type f -name '*jsp' -exec touch \"{}\" \\;";
		remoteCommandUtils.executeRemoteCommand(touchCommand, instance);		

		// Errors from stop are swallowed, while errors from start reach the caller.
		stop();
		start();
	}	
	
	@Override
	public void publishServerConfiguration(File serverConfigurationDirectory)
			throws Exception {
			// The directory argument is not read; publishing configuration means only a restart.
			stop();
			start();
			
	}

	/**
	 * Wraps a value in single quotes so the remote shell treats it as one literal argument.
	 */
	private static String quote(String value) {
		// quote("a'b") gives 'a'\''b': the quote is closed, escaped and reopened. A null value
		// becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
	
}
