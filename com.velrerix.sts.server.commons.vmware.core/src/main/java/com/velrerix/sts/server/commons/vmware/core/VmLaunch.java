/*
 * Starts a Java program inside a VMware guest and attaches the Eclipse debugger to it. Callers
 * first fill in the classpath, arguments, main type, VM install and stage folder through the
 * setters. They then call launch, which does the following in order: shares host folders with the
 * guest and reads the guest address; picks a free debug port; builds a command line whose host
 * paths are rewritten to guest paths; runs that command on a background thread; and attaches a
 * socket connector. On Linux guests the command is wrapped in generated start and stop scripts,
 * and a RemoteProcess is registered that reads console.out and console.err from the shared temp
 * folder. The terminated flag is shared by the guest command thread, a cancelled launch and that
 * process, and the synchronized terminate makes the shutdown run only once.
 */
package com.velrerix.sts.server.commons.vmware.core;

import com.vmware.vixapi.VixVM;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.jdt.launching.IVMConnector;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.server.core.IServer;

public class VmLaunch {
	
	/**
	 * IProcess for a program that runs in the guest rather than as a local OS process. Its exit
	 * value is always 0, and attributes and adapters are not kept. Its label, launch and
	 * terminated state come from the enclosing VmLaunch, so isTerminated turns true only after the
	 * outer terminate has run. The base terminate only stops the streams proxy; the Linux subclass
	 * in prepareCommandLine adds the guest-side stop script.
	 */
	private abstract class RemoteProcess implements IProcess {

		private final File outputFile;

		private final File errorFile;

		private FileStreamsProxy streamsProxy;

		public RemoteProcess(File outputFile, File errorFile) {
	        this.outputFile = outputFile;
	        this.errorFile = errorFile;
        }
		
		public boolean canTerminate() {
        	return true;
		}
		
		protected void fireEvent(DebugEvent event) {
			DebugPlugin manager = DebugPlugin.getDefault();
			if (manager != null) {
				manager.fireDebugEventSet(new DebugEvent[] { event });
			}
		}
		
		protected void fireTerminateEvent() {
			fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
		}
		
		public Object getAdapter(Class adapter) {
	        return null;
		}

		public String getAttribute(String key) {
	        return null;
		}

		public int getExitValue() throws DebugException {
	        return 0;
		}

		public String getLabel() {
	        return server.getName();
		}

		public ILaunch getLaunch() {
	        return launch;
		}

		/**
		 * The proxy is created on the first request and the same one is returned afterwards; it
		 * decodes the files with the same ENCODING that createScript uses to read templates.
		 */
		public IStreamsProxy getStreamsProxy() {
			if (streamsProxy == null) {
				streamsProxy = new FileStreamsProxy(outputFile, errorFile, VmLaunch.ENCODING);
			}
	        return streamsProxy;
		}

		public boolean isTerminated() {
	        return terminated;
		}

		public void setAttribute(String key, String value) {
		}

		/**
		 * Stops only the streams, and only if they were ever requested; nothing is sent to the
		 * guest here.
		 */
		public void terminate() throws DebugException {
			if (streamsProxy != null) {
				streamsProxy.stop();
			}
		}
		
	};
	
	/**
	 * Charset used both to read the script templates and to decode the console files.
	 */
	static final String ENCODING = "ISO-8859-1"; //$NON-NLS-1$
	private final ILaunch launch;
	private final IVmRuntime runtime;
	
	public static final String PROPERTY_GUEST_HOME = "com.velrerix.sts.server.commons.vmware.core.guestHome"; //$NON-NLS-1$
	public static final String PROPERTY_GUEST_ADDRESS = "com.velrerix.sts.server.commons.vmware.core.address"; //$NON-NLS-1$
	
	private static final String SHARED_FOLDER_LINUX_ROOT = "/mnt/hgfs"; //$NON-NLS-1$
	/**
	 * Guest-side roots of the VMware shared folders: the hgfs mount point on Linux and the UNC
	 * host path on Windows; getServerHome appends the folder name to them.
	 */
	private static final String SHARED_FOLDER_WINDOWS_ROOT = "\\\\.host\\Shared Folders\\"; //$NON-NLS-1$
	public static final String LOG_FILE_OUT = "console.out"; //$NON-NLS-1$
	public static final String LOG_FILE_ERR = "console.err"; //$NON-NLS-1$
	public static final String PID_FILE = "pid"; //$NON-NLS-1$
	private static final int MAX_PORTNUM = 0xFFFF;
	/**
	 * Debug ports are taken from 0xC000 (49152) up to, but not including, 0xFFFF (65535).
	 */
	private static final int MIN_PORTNUM = 0xC000;
	
	/**
	 * Last debug port handed out per guest address, so a later launch through this object on the
	 * same guest starts probing just above it.
	 */
	private final Map<InetAddress, Integer> portBank = new HashMap<InetAddress, Integer>();
	private final IPath runtimeBaseDirectory;
	private String mainTypeName;
	private String[] classpath;
	private String programArguments;
	private String vmArguments;
	private String[] environment;
	private Map<?, ?> vmSpecificAttributesMap;
	private String[] bootpathClasspath;
	private String guestHome;
	private String runtimeClasspathDirectory;
	private IVMInstall vm;
	private boolean connected;
	private InetAddress guestAddress;
	private File stageFolder;
	private String tempGuestHome;
	private final IServer server;
	private File tempFolder;
	/**
	 * Volatile because terminate writes it under the lock, while RemoteProcess reads it from other
	 * threads without the lock.
	 */
	private volatile boolean terminated;
	private RemoteProcess process;

	public VmLaunch(final ILaunch launch, final IVmRuntime runtime, final IServer server, final IPath runtimeBaseDirectory) {
		Assert.isNotNull(launch);
		Assert.isNotNull(runtime);
		Assert.isNotNull(server);
		Assert.isNotNull(runtimeBaseDirectory);
		this.launch = launch;
		this.runtime = runtime;
		this.server = server;
		this.runtimeBaseDirectory = runtimeBaseDirectory;
	}

	 /**
	  * Attaches the default socket attach connector to the guest JVM against this launch, with a
	  * 5000 ms timeout, the guest host name and the port passed as a string.
	  */
	 public void connect(final ILaunchConfiguration configuration, final InetAddress address, final int portNum, final IProgressMonitor monitor) {
		String connectorId = null;
		IVMConnector connector = null;
		if (connectorId == null) {
			connector = JavaRuntime.getDefaultVMConnector();
		} else {
			connector = JavaRuntime.getVMConnector(connectorId);
		}
		Map<String, String> argMap = new HashMap<String, String>();
		argMap.put("timeout", "5000"); //$NON-NLS-1$ //$NON-NLS-2$
		argMap.put("hostname", address.getHostName()); //$NON-NLS-1$
		argMap.put("port", portNum + ""); //$NON-NLS-1$ //$NON-NLS-2$
		connected = false;
		int retry = 0;
		// Up to 10 attach attempts, a second apart while the guest JVM starts listening. Failures are
		// swallowed: after the last one, connected stays false and the caller must check isConnected().
		while (!connected && retry < 10) {
			try {
				connector.connect(argMap, monitor, launch);
				connected = true;
			} catch (CoreException e) {
				retry++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					// try again at once
				}
			}
		}
	}

	/**
	 * Maps a host path or argument string to the guest by plain substring replacement. The host
	 * runtime base directory becomes guestHome, the host JDK location becomes the configured guest
	 * JDK, and then every host separator becomes the guest separator. guestHome and vm must
	 * already be set. The prefixes are replaced first, while they still contain host separators.
	 * Example: base C:\srv\rt with guestHome /mnt/hgfs/rt/ turns C:\srv\rt\lib\a.jar into
	 * /mnt/hgfs/rt/\lib\a.jar and then into /mnt/hgfs/rt//lib/a.jar.
	 */
	public String convert(final VixCallback callback, String path) {
		path = path.replace(runtimeBaseDirectory.toOSString(), guestHome);
		path = path.replace(vm.getInstallLocation().getAbsolutePath(), VmRuntimeUtil.getVmJdk(runtime));
		// The separator is escaped so that a backslash is matched as a literal in the regex, and
		// quoteReplacement keeps a backslash replacement from being read as an escape.
		path = path.replaceAll("\\" + File.separator, Matcher.quoteReplacement(getSeparator(callback) + "")); //$NON-NLS-1$ //$NON-NLS-2$
		return path;
	}
	
	/**
	 * Copies a template from the bundle's templates folder into tempFolder, line by line,
	 * replacing each {i} with args[i] and ending every line with \n. tempFolder must be set first,
	 * which launch does. Failures on close are ignored, but read and write errors propagate so
	 * that prepareCommandLine can fall back.
	 */
	private void createScript(final String inputFilename, final String outputFilename, final String[] args) throws IOException, UnsupportedEncodingException {
		URL url = Platform.getBundle("com.velrerix.sts.server.commons.vmware.core").getEntry("templates/" + inputFilename); //$NON-NLS-1$ //$NON-NLS-2$
		url = FileLocator.resolve(url);
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), ENCODING));
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(tempFolder, outputFilename)));
			try {
				String line;
				while((line = in.readLine()) != null) {
					for( int i = 0; i < args.length; ++i) {
						// Placeholders are replaced in ascending order, so text substituted for
						// {0} that itself contains {1} is replaced again; quoteReplacement keeps $
						// and backslashes in paths literal.
						line = line.replaceAll("\\{" + i + "\\}", Matcher.quoteReplacement(args[i]));
					}
					out.append(line);
					out.append("\n");
				}
			} finally {
				try {
					out.close();
				} catch(IOException ex) {
					// ignore
				}
			}
		} finally {
			try {
				in.close();
			} catch(IOException ex) {
				// ignore
			}
		}
	}

	/**
	 * Hands the command to a new thread and returns once the thread has started. This lets launch
	 * go on to attach the debugger while the guest JVM waits with suspend=y.
	 */
	private void execute(final VixCallback vix, final String commandLine, final IVmLaunchCallback callback, final IProgressMonitor monitor) throws CoreException {
		vix.execute(new VixCallback.VixVmTemplate() {
			public void doInVixVM(final VixVM vixVm) throws CoreException {
				// The command blocks until the guest program ends, so it runs on its own thread.
				// terminate() follows its return, also when it fails with a CoreException.
				Thread t = new Thread("SpringSource VMware command") {
					@Override
                    public void run() {
						try {
							vixVm.runBlockingTerminalCommand(monitor, commandLine, null, false, true);
						} catch (CoreException e) {
							// ignore
						} finally {
							terminate(vix, callback);
						}
                    }
				};
				t.start();
			}
		});
	}

	/**
	 * Builds the -cp option using the guest classpath separator, ':' for Linux and ';' otherwise.
	 * For guest installs it lists the .jar entries under serverHome/runtimeClasspathDirectory in
	 * the guest, keeping the text after the last space of each entry. Otherwise it converts each
	 * host classpath entry. Example on Linux with a.jar and b.jar: " a.jar:b.jar:" loses the
	 * trailing separator and, once trimmed, gives -cp "a.jar:b.jar".
	 */
	private String getClasspath(final VixCallback callback, final String serverHome, final IProgressMonitor monitor) throws CoreException {
		final StringBuilder sb = new StringBuilder(" "); //$NON-NLS-1$
		final char classpathSeparator = callback.getOsFamily().equals("Linux") ? ':' : ';'; //$NON-NLS-1$
		char separator = getSeparator(callback);
		if (VmRuntimeUtil.isGuestInstall(runtime)) {
			if (runtimeClasspathDirectory != null) {
				final String dir = serverHome + separator + runtimeClasspathDirectory + separator;
				callback.execute(new VixCallback.VixVmTemplate() {
					public void doInVixVM(final VixVM vixVm) throws CoreException {
						for( String cpEntry : vixVm.getDirectoryListingInGuest(new NullProgressMonitor(), dir) ) {
							if( cpEntry.endsWith(".jar") ) {
								int ix = cpEntry.lastIndexOf(' ');
								sb.append(dir).append(cpEntry.substring(ix + 1)).append(classpathSeparator);
							}
						}
					}
				});
			}
		} else {
			for (String entry : classpath) {
				sb.append(convert(callback, entry)).append(classpathSeparator);
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.length() > 0 ? "-cp \"" + sb.toString().trim() + "\"" : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Order of the command: guest JDK, RMI host name set to the guest address, a JDWP socket
	 * server on portNum with suspend=y, VM args, classpath, main type, program args. The suspended
	 * JVM waits for connect to attach.
	 */
	private String getCommandLine(final InetAddress address, final int portNum, final String finalClasspath, final String finalVmArgs,
			final String finalPgmArgs) {
		StringBuilder cmd = new StringBuilder();
		cmd.append(VmRuntimeUtil.getVmJdk(runtime));
		cmd.append(" -Djava.rmi.server.hostname="); //$NON-NLS-1$
		cmd.append(address.getHostAddress());
		cmd.append(" -Xdebug -Xnoagent -Xrunjdwp:transport=dt_socket,server=y,suspend=y,address="); //$NON-NLS-1$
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

	public InetAddress getGuestAddress() {
		return guestAddress;
	}

	/**
	 * Probes ports on the guest by opening TCP connections, starting at MIN_PORTNUM or one past
	 * the last port handed out. The first port whose connection fails is returned and recorded.
	 * Example: if 49152 accepts and 49153 refuses, the result is 49153 and the next call starts at
	 * 49154. NoRouteToHostException is a subclass of IOException, so it must be caught first; it
	 * aborts the launch.
	 */
	private int getNewPortNum(final InetAddress guestAddress) throws CoreException {
		Integer lastUsedPort = portBank.get(guestAddress);
		int portNum = lastUsedPort == null ? MIN_PORTNUM : (lastUsedPort + 1);
		while (portNum < MAX_PORTNUM) {
			try {
				// a successful connection means the port is taken; a failed one means it is free
				Socket s = new Socket(guestAddress, portNum);
				portNum++;
				s.close();
			} catch (NoRouteToHostException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.server.commons.vmware.core", 0, NLS.bind( //$NON-NLS-1$
				"Failed to establish connection to VMware: ''{0}:{1}''", guestAddress, portNum), e));
			} catch (IOException e) {
				// OK
				break;
			}
		}
		// Probing ran out of range, so the port wraps to the bottom without probing it.
		if (portNum == MAX_PORTNUM) {
			portNum = MIN_PORTNUM;
		}
		portBank.put(guestAddress, portNum);
		return portNum;
	}

	public String getRuntimeClasspathDirectory() {
		return runtimeClasspathDirectory;
	}

	private char getSeparator(final VixCallback callback) {
		return callback.getOsFamily().equals("Linux") ? '/' : '\\'; //$NON-NLS-1$
	}

	/**
	 * Guest path of a shared folder, ending in a separator: "rt" gives /mnt/hgfs/rt/ on Linux or
	 * \\.host\Shared Folders\rt\ on Windows. Any other OS family gives null, which then flows into
	 * guestHome.
	 */
	private String getServerHome(final String folderName, final String osFamily) {
		if (osFamily.equals("Linux")) { //$NON-NLS-1$
			return SHARED_FOLDER_LINUX_ROOT + "/" + folderName + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (osFamily.equals("Windows")) { //$NON-NLS-1$
			return SHARED_FOLDER_WINDOWS_ROOT + folderName + "\\"; //$NON-NLS-1$
		}
		return null;
	}

	public File getStageFolder() {
		return stageFolder;
	}

	/**
	 * Connects to the VM with the image path and credentials taken from the runtime. It then
	 * removes any share under each name in folders, sets the shares up again from folders (name to
	 * host path), and reads the guest IP. Each step is a separate execute call, in that order.
	 */
	private InetAddress initVm(final IProgressMonitor monitor, final Map<String, String> folders, VixCallback vix) throws CoreException {
		vix.connect(monitor, VmRuntimeUtil.getVmImagePath(runtime), VmRuntimeUtil.getVmUsername(runtime), VmRuntimeUtil.getVmPassword(runtime));
		vix.execute(new VixCallback.VixVmTemplate() {
			public void doInVixVM(final VixVM vixVm) throws CoreException {
				for (String folder : folders.keySet()) {
					vixVm.removeSharedFolder(folder);
				}
			}
		});
		vix.execute(new VixCallback.VixVmTemplate() {
			public void doInVixVM(final VixVM vixVm) throws CoreException {
				vixVm.setupSharedFolders(monitor, VmRuntimeUtil.getVmImagePath(runtime), folders, launch.getLaunchConfiguration().getName());
			}
		});
		// A one-element array carries the result out of the anonymous template, which can only
		// capture final locals.
		final InetAddress[] address = new InetAddress[1];
		vix.execute(new VixCallback.VixVmTemplate() {
			public void doInVixVM(final VixVM vixVm) throws CoreException {
				address[0] = vixVm.getGuestAddress();
			}
		});
		return address[0];
	}
	
	public boolean isConnected() {
		return connected;
	}

	/**
	 * stageFolder must be set for guest installs; classpath, vm and the arguments must be set for
	 * host installs. Shared are either the stage folder (guest install) or the runtime base
	 * directory, plus the temp folder, each under its last path segment.
	 */
	public void launch(final ILaunchConfiguration configuration, final IVmLaunchCallback callback,
			final IProgressMonitor monitor) throws CoreException {
		Map<String, String> folders = new HashMap<String, String>();
		String baseFolderName;
		if (VmRuntimeUtil.isGuestInstall(runtime)) {
			baseFolderName = stageFolder.getName();
			folders.put(baseFolderName, stageFolder.getAbsolutePath());
			if (!stageFolder.exists()) {
				stageFolder.mkdirs();
			}
		} else {
			baseFolderName = runtimeBaseDirectory.lastSegment();
			folders.put(baseFolderName, runtimeBaseDirectory.toOSString());
		}
		tempFolder = VmRuntimeUtil.getTempFolder(runtime.getRuntime());
		folders.put(tempFolder.getName(), tempFolder.getAbsolutePath());
		VixCallback vix = new VixCallback();
		InetAddress address = initVm(monitor, folders, vix);
		// The guest address and guest home are also stored as launch attributes, under
		// PROPERTY_GUEST_ADDRESS and PROPERTY_GUEST_HOME.
		launch.setAttribute(PROPERTY_GUEST_ADDRESS, address.getHostAddress());
		setGuestAddress(address);
		guestHome = getServerHome(baseFolderName, vix.getOsFamily());
		launch.setAttribute(PROPERTY_GUEST_HOME, guestHome);
		tempGuestHome = getServerHome(tempFolder.getName(), vix.getOsFamily());
		callback.connected(address);
		
		int portNum = getNewPortNum(address);
		final String finalClasspath = getClasspath(vix, runtimeBaseDirectory.toString(), monitor);
		final String finalVmArgs;
		final String finalPgmArgs;
		// Arguments are converted to guest paths only for host installs.
		if (VmRuntimeUtil.isGuestInstall(runtime)) {
			finalVmArgs = vmArguments;
			finalPgmArgs = programArguments;
		} else {
			finalVmArgs = convert(vix, vmArguments);
			finalPgmArgs = convert(vix, programArguments);
		}
		String commandLine = getCommandLine(address, portNum, finalClasspath, finalVmArgs, finalPgmArgs);
		// Must follow getCommandLine, because on Linux the full command is written into start.sh
		// and replaced by a call to that script.
		commandLine = prepareCommandLine(vix, commandLine);
		execute(vix, commandLine, callback, monitor);
		// execute has already returned, so connect retries while the guest JVM comes up on
		// portNum.
		connect(configuration, address, portNum, monitor);
		// On cancel, targets are detached before the guest side is shut down. The process is
		// terminated first, while the launch is not yet terminated, so its stop script runs.
		if (monitor.isCanceled()) {
			for(IDebugTarget target : launch.getDebugTargets()) {
				if( target.canDisconnect() ) {
					target.disconnect();
				}
			}
			if (process != null) {
				process.terminate();
			}
			terminate(vix, callback);
			return;
		}
	}

	/**
	 * For guest installs, every slash and backslash in the whole command line, arguments included,
	 * becomes the guest separator. On Linux guests it writes start.sh and stop.sh into the shared
	 * temp folder, returns a bash call to start.sh, and registers a RemoteProcess. If start.sh
	 * cannot be written, the original command is kept; if only stop.sh fails, the start.sh call is
	 * returned but no process is registered. Other guests get neither scripts nor a process.
	 */
	private String prepareCommandLine(final VixCallback vix, String commandLine) {
		if (VmRuntimeUtil.isGuestInstall(runtime)) {
			char separator = vix.getOsFamily().equals("Linux") ? '/' : '\\'; //$NON-NLS-1$
			commandLine = commandLine.replace('/', separator).replace('\\', separator);
		}
		if( vix.getOsFamily().equals("Linux") ) { //$NON-NLS-1$
			try {
				createScript("start-linux-guest.sh", "start.sh", new String[] {
					tempGuestHome,
					commandLine
				});
				commandLine = "/bin/bash \"" + tempGuestHome + "/start.sh\"";
				createScript("stop-linux-guest.sh", "stop.sh", new String[] {
					tempGuestHome
				});
				final String stopCommandLine = "/bin/bash \"" + tempGuestHome + "/stop.sh\"";
				process = new RemoteProcess(new File(tempFolder, VmLaunch.LOG_FILE_OUT), new File(tempFolder, VmLaunch.LOG_FILE_ERR)) {
					@Override
					public void terminate() throws DebugException {
						try {
			        		// Skipped once the outer terminate has run, for example after the
			        		// guest command itself ended.
			        		if( !terminated ) {
			        			vix.execute(new VixCallback.VixVmTemplate() {
									public void doInVixVM(final VixVM vixVm) throws CoreException {
										Thread t = new Thread("SpringSource VMware command") {
											@Override
											public void run() {
												try {
													vixVm.runBlockingTerminalCommand(new NullProgressMonitor(), stopCommandLine, null, false, true);
												} catch (CoreException e) {
												}
											}
										};
										t.start();										
									}
			        			});
			        		}
						} catch(CoreException ex) {
							throw new DebugException(ex.getStatus());
						} finally {
							// In finally, so the streams stop even when the stop command cannot be
							// issued.
							super.terminate();
						}
					}	
				};
				launch.addProcess(process);
			} catch (IOException e1) {
				Platform.getLog(Platform.getBundle("com.velrerix.sts.server.commons.vmware.core")).log(new Status ( //$NON-NLS-1$
					IStatus.WARNING, 
					"com.velrerix.sts.server.commons.vmware.core", //$NON-NLS-1$
					"Creating of script for running server in VMware guest failed, falling back to default command"));
			}
		}
		return commandLine;
	}

	public void setBootClassPath(final String[] bootpathClasspath) {
		this.bootpathClasspath = bootpathClasspath;
	}
	
	public void setClasspath(final String[] classpath) {
		this.classpath = classpath;
	}

	public void setEnvironment(final String[] environment) {
		this.environment = environment;
	}
	
	protected void setGuestAddress(final InetAddress guestAddress) {
		this.guestAddress = guestAddress;
	}

	public void setMainTypeName(final String mainTypeName) {
		this.mainTypeName = mainTypeName;
	}

	public void setProgramArguments(final String programArguments) {
		this.programArguments = programArguments;
	}

	public void setRuntimeClasspathDirectory(final String runtimeClasspathDirectory) {
		this.runtimeClasspathDirectory = runtimeClasspathDirectory;
	}

	public void setStageFolder(final File stageFolder) {
		this.stageFolder = stageFolder;
	}

	public void setVM(final IVMInstall vm) {
		this.vm = vm;
	}

	public void setVMArguments(final String vmArguments) {
		this.vmArguments = vmArguments;
	}

	public void setVMSpecificAttributesMap(final Map<?, ?> vmSpecificAttributesMap) {
		this.vmSpecificAttributesMap = vmSpecificAttributesMap;
	}

	/**
	 * Order: notify the callback, disconnect VIX, then stop the process streams and fire TERMINATE
	 * so the debug views update. Since terminated is already true here, the process does not run
	 * stop.sh again, and its DebugException is ignored so the event still fires.
	 */
	private synchronized void terminate(VixCallback vix, IVmLaunchCallback callback) {
		// Runs once, for a cancelled launch or the end of the guest command, whichever comes first.
		if (terminated) {
			return;
		}
		terminated = true;
		callback.stopped();		
		vix.disconnect();
		if( process != null ) {
			try {
				process.terminate();
			} catch (DebugException e) {
				// ignore
			}
			process.fireTerminateEvent();
		}
	}
	
}
