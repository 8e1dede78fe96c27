package com.velrerix.server.ide.runtime.internal.core;

import com.velrerix.server.ide.runtime.core.IServerBehaviour;
import com.velrerix.server.ide.runtime.core.IServerVersionHandler;
import com.velrerix.server.ide.runtime.core.ServerCorePlugin;
import com.velrerix.server.ide.runtime.core.ServerUtils;
import com.velrerix.server.ide.runtime.internal.core.command.AbstractJmxServerCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;

/**
 * Starts a dm Server whose home is its runtime's installation and marks it started once its JMX
 * port answers; modules are deployed to the home's stage folder.
 */
public class ServerBehaviour extends ServerBehaviourDelegate implements IServerBehaviour {

	/** The launch of the running server, set when it is launched. */
	protected ILaunch launch;

	public IServerVersionHandler getVersionHandler() {
		return ServerUtils.getServer(this).getRuntime().getVersionHandler();
	}

	public IPath getRuntimeBaseDirectory() {
		return ServerUtils.getServer(this).getRuntimeBaseDirectory();
	}

	public IPath getServerDeployDirectory() {
		return getRuntimeBaseDirectory().append("stage");
	}

	public IPath getModuleDeployDirectory(IModule module) {
		return getServerDeployDirectory().append(module.getName());
	}

	/** The location the server reads the module from. */
	public IPath getModuleDeployUri(IModule module) {
		return getServerDeployDirectory().append(module.getName());
	}

	public void setupLaunch(ILaunch launch, String launchMode, IProgressMonitor monitor) {
		this.launch = launch;
		setServerRestartState(false);
		setServerState(IServer.STATE_STARTING);
		setMode(launchMode);
		startPing(launch);
	}

	/**
	 * Marks the server started once its JMX port answers on the host that the launch records (the
	 * loopback while none is recorded), checking until it does, the server stops or it is launched again.
	 */
	private void startPing(final ILaunch pinged) {
		new Thread("dm Server ping") {
			@Override
			public void run() {
				while (launch == pinged && getServer().getServerState() == IServer.STATE_STARTING) {
					String host = pinged.getAttribute(AbstractJmxServerCommand.HOST_ATTRIBUTE);
					try {
						new Socket(host == null ? InetAddress.getLoopbackAddress().getHostAddress() : host,
								ServerUtils.getServer(ServerBehaviour.this).getMBeanServerPort()).close();
						if (launch == pinged && getServer().getServerState() == IServer.STATE_STARTING) {
							setServerState(IServer.STATE_STARTED);
						}
						return;
					}
					catch (IOException e) {
						try {
							Thread.sleep(500);
						}
						catch (InterruptedException ie) {
							return;
						}
					}
				}
			}
		}.start();
	}

	/**
	 * On a started server, writes each module's project as a bundle jar to the module's deploy
	 * directory and deploys it from the module's deploy URI; a server that is not started stays
	 * marked for republishing.
	 */
	@Override
	protected void publishServer(int kind, IProgressMonitor monitor) throws CoreException {
		if (getServer().getServerState() != IServer.STATE_STARTED) {
			return;
		}
		for (IModule module : getServer().getModules()) {
			File jar = getModuleDeployDirectory(module).toFile();
			try {
				jar.getParentFile().mkdirs();
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
				try {
					addMembers(out, module.getProject(), "");
				}
				finally {
					out.close();
				}
				getVersionHandler().getServerDeployCommand(this, new File(getModuleDeployUri(module).toString()).toURI()).execute();
			}
			catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, ServerCorePlugin.PLUGIN_ID, "Could not deploy " + module.getName() + ": " + e.getMessage(), e));
			}
			catch (TimeoutException e) {
				throw new CoreException(new Status(IStatus.ERROR, ServerCorePlugin.PLUGIN_ID, "Could not deploy " + module.getName() + ": " + e.getMessage(), e));
			}
		}
	}

	@Override
	protected void publishFinish(IProgressMonitor monitor) throws CoreException {
		if (getServer().getServerState() == IServer.STATE_STARTED) {
			super.publishFinish(monitor);
		}
	}

	/** Adds the files of the container to the jar, each named by its path under the prefix. */
	private static void addMembers(ZipOutputStream out, IContainer container, String prefix) throws CoreException, IOException {
		for (IResource member : container.members()) {
			if (member instanceof IContainer) {
				addMembers(out, (IContainer) member, prefix + member.getName() + "/");
				continue;
			}
			out.putNextEntry(new ZipEntry(prefix + member.getName()));
			InputStream in = ((IFile) member).getContents();
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			}
			finally {
				in.close();
			}
		}
	}

	public void stopServer() {
		setServerState(IServer.STATE_STOPPED);
	}

	/** Runs the version's main class with the version's VM arguments; terminating the launch ends the server. */
	@Override
	public void setupLaunchConfiguration(ILaunchConfigurationWorkingCopy workingCopy, IProgressMonitor monitor) throws CoreException {
		String[] vmArgs = getVersionHandler().getRuntimeVMArguments(this, getRuntimeBaseDirectory(), null, getServerDeployDirectory());
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, getVersionHandler().getRuntimeClass());
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, String.join(" ", vmArgs));
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE, true);
	}
}
