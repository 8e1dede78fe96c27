/*
 * Configuration for guest installs that never reads or writes the guest's server.xml: loading just
 * creates empty Server and ServerInstance objects, saving does nothing, and the listener, MIME
 * mapping and port queries return empty results.
 */
package com.velrerix.sts.internal.server.tc.vmware.core;

import com.velrerix.sts.internal.server.tc.core.TcServer;
import com.velrerix.sts.internal.server.tc.core.TcServerConfiguration;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jst.server.tomcat.core.internal.xml.server40.Listener;
import org.eclipse.jst.server.tomcat.core.internal.xml.server40.Server;
import org.eclipse.jst.server.tomcat.core.internal.xml.server40.ServerInstance;

/**
 * {@link TcServerConfiguration} subtype for VM servers, which short-circuits
 * loading the guest's tomcat server.xml.
 *
 *
 */
public class VmTcServerConfiguration extends TcServerConfiguration {

	public VmTcServerConfiguration(TcServer externalServer, IFolder conf) {
		super(externalServer, conf);
	}
	
	public Listener[] getListeners() {
		// Returns a new empty array on each call instead of reading any listeners.
		return new Listener[0];
	}
	
	public List getMimeMappings() {
		return Collections.emptyList();
	}
	
	public ServerInstance getServerInstance() {
		return null;
	}
	
	public List getServerPorts() {
		return Collections.emptyList();
	}
	
	@Override
	public void load(IFolder folder, IProgressMonitor monitor)
			throws CoreException {
		// The folder and monitor are ignored; new empty objects replace any model loaded before,
		// so each load leaves an empty configuration whatever the folder holds.
		this.server = new Server();
		this.serverInstance = new ServerInstance(server, null, null);
	}
	
	/**
	 * Builds the same empty model as the folder overload; the path is not read.
	 */
	public void load(IPath path, IProgressMonitor monitor)
			throws CoreException {
		this.server = new Server();
		this.serverInstance = new ServerInstance(server, null, null);
	}
	
	public void save(IFolder folder, IProgressMonitor monitor)
			throws CoreException {
		// don't save anything
	}
	
	protected void save(IPath path, boolean forceDirty,
			IProgressMonitor monitor) throws CoreException {
		// don't save anything
	}

}
