/*
 * Starts the server inside a VMware virtual machine and attaches the Eclipse debugger to it.
 * launch shares a host folder with the guest, asks the guest for its address, picks a free debug
 * port, and builds a java command line whose classpath is read from the guest's lib folder. It
 * then runs that command on a background thread in the guest. The JVM starts with JDWP suspend=y,
 * so it waits until the retry loop at the end attaches the debugger. The share and server-home
 * attributes set on the launch are later read by VmServerBehaviour to map deploy paths into the
 * guest.
 */
package com.velrerix.sts.server.vmware.internal.core;

import com.velrerix.server.ide.runtime.internal.core.ServerLaunchConfigurationDelegate;
import com.velrerix.server.ide.runtime.internal.core.command.AbstractJmxServerCommand;
import com.velrerix.sts.server.commons.vmware.core.VixCallback;
import com.velrerix.sts.server.commons.vmware.core.VmRuntimeUtil;
import com.velrerix.sts.server.commons.vmware.ui.VmConsole;
import com.vmware.vixapi.VixVM;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jdt.launching.IVMConnector;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.ServerPreferences;

public class VmServerLaunchConfigurationDelegate extends ServerLaunchConfigurationDelegate {

	public static final String SHARED_FOLDER_WINDOWS_ROOT = "\\\\.host\\Shared Folders\\";
	public static final String SHARED_FOLDER_LINUX_ROOT = "/mnt/hgfs";
	private static final int MAX_PORTNUM = 65535;
	private static final int MIN_PORTNUM = 49152;
	/**
	 * Holds the last debug port handed out for each guest address. The map lives as long as this
	 * delegate instance, so the next search for the same guest starts one higher.
	 */
	private final Map<InetAddress, Integer> portBank = new HashMap<InetAddress, Integer>();


	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		IServer server = ServerUtil.getServer(configuration);
		if (server == null) {
			return;
		}
		// Publishing runs before any VM work, so modules are staged before the server in the guest
		// starts.
		if (server.shouldPublish() && ServerPreferences.getInstance().isAutoPublishing()) {
			server.publish(IServer.PUBLISH_INCREMENTAL, monitor);
		}

		final VmServerBehaviour behaviour = (VmServerBehaviour) server.loadAdapter(VmServerBehaviour.class, null);
		VmServer vmServer = (VmServer) server.loadAdapter(VmServer.class, null);
		final VmServerRuntime runtime = (VmServerRuntime)vmServer.getRuntime();
		final String mainTypeName = vmServer.getRuntime().getRuntimeClass();
		String pgmArgs = getProgramArguments(configuration);
		String vmArgs = getVMArguments(configuration);
		final Map<String, String> folders = new HashMap<String, String>();
		final String folderName;
		// For a guest install, the share is a temp folder named from the runtime id with spaces
		// turned into underscores, e.g. id "My Runtime" shares <tmpdir>/My_Runtime. Otherwise the
		// host runtime base directory is shared under its last segment.
		if(VmRuntimeUtil.isGuestInstall(runtime)){
			folderName = runtime.getRuntime().getId().replace(' ', '_');
			folders.put(folderName, System.getProperty("java.io.tmpdir")+File.separator+folderName);
			File stageFolder = new File(System.getProperty("java.io.tmpdir")+File.separator+folderName);
			if(!stageFolder.exists()){
				stageFolder.mkdirs();
			}
		}else{
			folderName = behaviour.getRuntimeBaseDirectory().lastSegment();
			folders.put(folderName, behaviour.getRuntimeBaseDirectory().toOSString());
		}
		// A one-element array lets the anonymous template assign the guest address, because
		// captured locals must be effectively final.
		final InetAddress[] address = new InetAddress[1];
		behaviour.setupLaunch(launch, mode, monitor);
		VixCallback vix = new VixCallback();
		vix.connect(monitor, runtime.getVmImagePath(), runtime.getVmUsername(), runtime.getVmPassword());
		
		// Any share of the same name is removed first, so setupSharedFolders creates it afresh
		// with the current host path.
		vix.execute(new VixCallback.VixVmTemplate() {
			@Override
			public void doInVixVM(VixVM vixVm) throws CoreException {
				vixVm.removeSharedFolder(folderName);
			}
		});
		
		vix.execute(new VixCallback.VixVmTemplate() {
			@Override
			public void doInVixVM(VixVM vixVm) throws CoreException {
				vixVm.setupSharedFolders(monitor, runtime.getVmImagePath(), folders, launch.getLaunchConfiguration().getName());
				
			}
		});
		
		vix.execute(new VixCallback.VixVmTemplate() {
			@Override
			public void doInVixVM(VixVM vixVm) throws CoreException {
				address[0]  = vixVm.getGuestAddress();
			}
		});
		// address[0] was set by the preceding template; its host name is stored on the launch
		// under the JMX host attribute.
		launch.setAttribute(AbstractJmxServerCommand.HOST_ATTRIBUTE, address[0].getHostName());
		
		int portNum = getNewPortNum(address[0]);
		String finalClasspath;
		final String finalVmArgs, finalPgmArgs;
		// Non-guest example: runtime base directory C:\srv\dm gives folderName dm. On a Linux
		// guest, getServerHome returns /mnt/hgfs/dm/, which replaces every occurrence of the host
		// path in the VM and program arguments.
		if(VmRuntimeUtil.isGuestInstall(runtime)){
			String shareHome = getServerHome(folderName, vix.getOsFamily());
			launch.setAttribute(VmServerBehaviour.SHARE_PROPERTY, shareHome);
			// For a guest install, the runtime base directory is passed as is, because
			// getClasspath lists it inside the guest.
			finalClasspath = getClasspath(vix, behaviour.getRuntimeBaseDirectory().toString());
			finalVmArgs = vmArgs;
			finalPgmArgs = pgmArgs;
		}else{
			String serverHome = getServerHome(folderName, vix.getOsFamily());
			launch.setAttribute(VmServerBehaviour.SERVER_HOME_PROPERTY, serverHome);
			finalClasspath = getClasspath(vix, serverHome);
			finalVmArgs = vmArgs.replace(behaviour.getRuntimeBaseDirectory().toOSString(), serverHome);
			finalPgmArgs = pgmArgs.replace(behaviour.getRuntimeBaseDirectory().toOSString(), serverHome);
		}

		final VmConsole console;
		// Only a non-guest install gets a console, built over a log file under the host runtime
		// base directory.
		if(!VmRuntimeUtil.isGuestInstall(runtime)){
			console = getServerConsole(behaviour);
		}else{
			console = null;
		}
		final String commandLine = getCommandLine(runtime, mainTypeName, address, portNum, finalClasspath, finalVmArgs, finalPgmArgs);
		vix.execute(new VixCallback.VixVmTemplate() {
			public void doInVixVM(final VixVM vixVm) throws CoreException {
				// The blocking guest command runs on its own thread, so launch can go on to attach
				// the debugger while the server runs.
				Thread t = new Thread("SpringSource dm Server VMware command"){
					public void run(){
						try {
							String cmd;
							if(VmRuntimeUtil.isGuestInstall(runtime)){
								// For a guest install, every slash in the command becomes the
								// guest's separator; for example, a Windows guest turns / into \.
								char separator = vixVm.getOsFamily().equals("Linux") ? '/' : '\\';
								cmd = commandLine.replace('/', separator).replace('\\', separator);
								vixVm.runBlockingTerminalCommand(monitor, cmd, null, false, true);
							}else{
								cmd = commandLine;
								vixVm.runBlockingTerminalCommand(monitor, cmd, null, false, true);
							}
						} catch (CoreException e) {
							// failures of the remote command are ignored
						} finally {
							// When the guest command ends, whether normally or by failure, the
							// behaviour is stopped, the console is destroyed on the UI thread and
							// the Vix connection is released.
							behaviour.stopServer();
							if (console != null) {
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										console.destroy();
									}
								});
							}
	
							vix.disconnect();
						}
					}				
				};
				t.start();
			}
		});
		
		@SuppressWarnings("deprecation")
		String connectorId = getVMConnectorId(configuration);
		IVMConnector connector = null;
		if (connectorId == null) {
			connector = JavaRuntime.getDefaultVMConnector();
		} else {
			connector = JavaRuntime.getVMConnector(connectorId);
		}
		Map<String, String> argMap = new HashMap<String, String>();
		// Each attach attempt waits up to 5000 ms. The host and port match the address= option in
		// the command line.
		argMap.put("timeout", "5000");
		argMap.put("hostname", address[0].getHostName());
		argMap.put("port", "" + portNum);

		setDefaultSourceLocator(launch, configuration);


		boolean connected = false;
		int retry = 0;
		// Up to 50 attempts, with 500 ms pauses between them (about 25 seconds of sleep plus
		// connect timeouts), give the guest JVM time to open its JDWP port.
		while(!connected && retry < 50){
			try{
				connector.connect(argMap, monitor, launch);
				connected = true;
			}catch(CoreException e){
				e.printStackTrace();
				retry++;
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					// try again at once
				}
			}
		}
		// A cancelled launch returns without an error after disconnecting any attached debug
		// targets and the Vix connection.
		if (monitor.isCanceled()) {
			IDebugTarget[] debugTargets = launch.getDebugTargets();
			for(IDebugTarget target: debugTargets){
				if (target.canDisconnect()) {
					target.disconnect();
				}
			}
			vix.disconnect();
			return;
		}
		if (!connected) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.server.ide.runtime.core",
					"Could not attach the debugger to the server in the guest at " + address[0].getHostName() + ":" + portNum));
		}
	}
	
	/**
	 * Builds "-cp " followed by each .jar in the guest's lib folder, joined with the guest's path
	 * separator. Each listing line is cut after its last space, e.g. "... foo.jar" on Linux adds
	 * <home>/lib/foo.jar followed by ':'. The trailing separator is removed at the end.
	 */
	private String getClasspath(VixCallback callback, String serverHome) throws CoreException{
		StringBuilder classpath = new StringBuilder("-cp ");
		final char classpathSeparator = callback.getOsFamily().equals("Linux") ? ':' : ';';
		char separator = callback.getOsFamily().equals("Linux") ? '/' : '\\';
		final String libFolder = serverHome + separator+"lib"+separator;

		callback.execute(new VixCallback.VixVmTemplate() {
			public void doInVixVM(VixVM vixVm) throws CoreException {
				List<String>listing = vixVm.getDirectoryListingInGuest(new NullProgressMonitor(), libFolder);
				for(String cpEntry:listing){
					if(cpEntry.endsWith(".jar")){
						int ix = cpEntry.lastIndexOf(' ') + 1;
						classpath.append(libFolder).append(cpEntry.substring(ix)).append(classpathSeparator);					
					}
				}
			}
		});
		classpath.deleteCharAt(classpath.length()-1);
		return classpath.toString();
	}

	/**
	 * The parts are joined with spaces in this order: JDK executable, RMI host name set to the
	 * guest IP, JDWP options that suspend on portNum, VM arguments, classpath, main class, then
	 * program arguments.
	 */
	private String getCommandLine(VmServerRuntime runtime, String mainTypeName, final InetAddress[] address, int portNum,
			String finalClasspath, String finalVmArgs, String finalPgmArgs) {
		StringBuilder cmd = new StringBuilder();
		cmd.append(runtime.getVmJdk());
		cmd.append(" -Djava.rmi.server.hostname=");
		cmd.append(address[0].getHostAddress());
		cmd.append(" -Xdebug -Xnoagent -Xrunjdwp:transport=dt_socket,server=y,suspend=y,address=");
		cmd.append(portNum);
		cmd.append(' ');
		cmd.append(finalVmArgs);
		cmd.append(' ');
		cmd.append(finalClasspath);
		cmd.append(' ');
		cmd.append(mainTypeName);
		cmd.append(' ');
		cmd.append(finalPgmArgs);
		return cmd.toString();
	}

	/**
	 * Probes guest ports starting one above the last used port, or at 49152 the first time. A
	 * successful socket means the port is taken, so the next port is tried; an IOException ends
	 * the search with that port. No route to the guest aborts the launch, and reaching 65535
	 * restarts at 49152 without probing again.
	 */
	private int getNewPortNum(InetAddress guestAddress) throws CoreException {
		Integer lastUsedPort = portBank.get(guestAddress);
		
		int portNum = (lastUsedPort == null) ? MIN_PORTNUM : lastUsedPort.intValue() +1;
		
		while(portNum < MAX_PORTNUM){
			
			try{
				Socket s = new Socket(guestAddress, portNum);
				portNum++;
				s.close();
			} catch (NoRouteToHostException e){
				IStatus status = new Status(IStatus.ERROR, 
						"com.velrerix.server.ide.runtime.core", 
						IStatus.OK, "test", e);
				throw new CoreException(status);				
			} catch (IOException e) {
				//this is bad, but can happen if the port is not open.
				break;
			}
		}
		if(portNum == MAX_PORTNUM){
			portNum = MIN_PORTNUM;
		}
		
		portBank.put(guestAddress, portNum);
		return portNum;
	}

	/**
	 * Replaces any VmConsole for this behaviour with a new one over
	 * serviceability/logs/logging.log under the runtime base directory. Adding, removing and
	 * showing consoles are queued on the UI thread with asyncExec.
	 */
	private VmConsole getServerConsole(VmServerBehaviour behaviour) {
		// remove all old consoles for this server
		final IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
		IConsole[] consoles = consoleManager.getConsoles();
		for (final IConsole c : consoles) {
			if (c instanceof VmConsole) {
				VmConsole serverConsole = (VmConsole) c;
				if (serverConsole.getServer().equals(behaviour)) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							consoleManager.removeConsoles(new IConsole[] { c });
						}
					});
				}
			}
		}

		File file = new File(behaviour.getRuntimeBaseDirectory().toOSString() + File.separator + "serviceability" + File.separator + "logs" + File.separator
				+ "logging.log");
		final VmConsole console = new VmConsole(behaviour, "com.velrerix.server.ide.runtime.core", file);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				consoleManager.addConsoles(new IConsole[] { console });
				consoleManager.showConsoleView(console);
			}
		});
		return console;
	}
	
	
	/**
	 * Gives the guest path of a shared folder, e.g. dm gives /mnt/hgfs/dm/ on Linux or
	 * \\.host\Shared Folders\dm\ on Windows. Any other OS family yields null.
	 */
	private String getServerHome(String folderName,  String osFamily){
		if(osFamily.equals("Linux")){
			return SHARED_FOLDER_LINUX_ROOT + '/' + folderName + '/';
		}else if(osFamily.equals("Windows")){
			return SHARED_FOLDER_WINDOWS_ROOT + folderName + '\\';
		}
		return null;
	}
	
	
}
