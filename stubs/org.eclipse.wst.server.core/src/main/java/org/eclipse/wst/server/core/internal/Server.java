/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.core.model.ServerDelegate;

/**
 * A server of a registered server type: its delegate ("class"), behaviour delegate
 * ("behaviourClass"), launch configuration type ("launchConfigId"), state and attributes.
 */
public class Server implements IServerWorkingCopy {

	/** The launch configuration attribute that names the server. */
	public static final String ATTR_SERVER_ID = "server-id";

	/** Told, in the thread of the change, when a server is saved or changes state or publish state: the Servers view listens. */
	public static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<Runnable>();

	public static final Map<String, Server> SAVED = new ConcurrentHashMap<String, Server>();

	private final String id;
	private final IConfigurationElement type;
	private final IRuntime runtime;
	private final ServerDelegate delegate;
	private final ServerBehaviourDelegate behaviour;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final List<IModule> modules = new ArrayList<IModule>();
	private IFolder configuration;
	private volatile int serverState = STATE_STOPPED;
	/** A new server has never been published. */
	private volatile int publishState = PUBLISH_STATE_INCREMENTAL;

	public Server(String id, IConfigurationElement type, IRuntime runtime, IProgressMonitor monitor) throws CoreException {
		this.id = id;
		this.type = type;
		this.runtime = runtime;
		delegate = (ServerDelegate) type.createExecutableExtension("class");
		behaviour = (ServerBehaviourDelegate) type.createExecutableExtension("behaviourClass");
		delegate.initialize(this);
		behaviour.initialize(this);
		delegate.setDefaults(monitor);
		if (runtime != null) {
			delegate.importRuntimeConfiguration(runtime, monitor);
		}
	}

	public static Server find(String id) {
		return SAVED.get(id);
	}

	public IServer save(boolean force, IProgressMonitor monitor) {
		// Saving keeps the server only in the in-memory SAVED map under its id and tells the
		// listeners; WTP instead writes the server to the workspace metadata so that it outlives a
		// restart, so nothing saved here survives one.
		SAVED.put(id, this);
		changed();
		return this;
	}

	public String getName() {
		// The name is the id given at creation in this stub, unlike WTP, where the name is an
		// attribute of its own that can differ from the id.
		return id;
	}

	public IRuntime getRuntime() {
		return runtime;
	}

	public IFolder getServerConfiguration() {
		return configuration;
	}

	public void setServerConfiguration(IFolder folder) {
		configuration = folder;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public String getAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	public int getAttribute(String key, int defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public void setAttribute(String key, int value) {
		attributes.put(key, value);
	}

	public IModule[] getModules() {
		return modules.toArray(new IModule[0]);
	}

	/** Adds and removes modules (a module is removed with its project); the server needs publishing. */
	public void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) {
		modules.addAll(Arrays.asList(add));
		for (IModule module : remove) {
			for (Iterator<IModule> i = modules.iterator(); i.hasNext();) {
				if (i.next().getProject().equals(module.getProject())) {
					i.remove();
				}
			}
		}
		publishState = PUBLISH_STATE_INCREMENTAL;
	}

	public int getServerState() {
		return serverState;
	}

	public void setServerState(int state) {
		serverState = state;
		changed();
	}

	private static void changed() {
		for (Runnable listener : LISTENERS) {
			listener.run();
		}
	}

	public void setServerPublishState(int state) {
		publishState = state;
		changed();
	}

	public Object loadAdapter(Class<?> adapter, IProgressMonitor monitor) {
		if (adapter.isInstance(delegate)) {
			return delegate;
		}
		return adapter.isInstance(behaviour) ? behaviour : null;
	}

	public ILaunch getLaunch() {
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			try {
				ILaunchConfiguration configuration = launch.getLaunchConfiguration();
				if (!launch.isTerminated() && configuration != null && id.equals(configuration.getAttribute(ATTR_SERVER_ID, ""))) {
					return launch;
				}
			}
			catch (CoreException e) {
				// a configuration that cannot be read belongs to no server
			}
		}
		return null;
	}

	public ILaunchConfiguration getLaunchConfiguration(boolean create, IProgressMonitor monitor) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy copy = null;
		for (ILaunchConfiguration existing : manager.getLaunchConfigurations(manager.getLaunchConfigurationType(type.getAttribute("launchConfigId")))) {
			if (id.equals(existing.getAttribute(ATTR_SERVER_ID, ""))) {
				copy = existing.getWorkingCopy();
			}
		}
		if (copy == null) {
			if (!create) {
				return null;
			}
			copy = manager.getLaunchConfigurationType(type.getAttribute("launchConfigId")).newInstance(null, manager.generateLaunchConfigurationName(id));
			copy.setAttribute(ATTR_SERVER_ID, id);
		}
		behaviour.setupLaunchConfiguration(copy, monitor);
		return copy.doSave();
	}

	public boolean shouldPublish() {
		return publishState != PUBLISH_STATE_NONE;
	}

	public IStatus publish(int kind, IProgressMonitor monitor) {
		return behaviour.publish(kind, monitor);
	}
}
