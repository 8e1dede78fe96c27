/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.model.RuntimeDelegate;

/** A runtime of a registered runtime type, with the type's delegate and string attributes. */
public class Runtime implements IRuntimeWorkingCopy {

	private final String id;
	private final String typeId;
	private final RuntimeDelegate delegate;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private String name;
	private IPath location;

	public Runtime(String id, IConfigurationElement type) throws CoreException {
		this.id = id;
		this.typeId = type.getAttribute("id");
		this.name = id;
		delegate = (RuntimeDelegate) type.createExecutableExtension("class");
		delegate.initialize(this);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IRuntimeType getRuntimeType() {
		return ServerCore.findRuntimeType(typeId);
	}

	public IPath getLocation() {
		return location;
	}

	public void setLocation(IPath location) {
		this.location = location;
	}

	/** Working copies come only from IRuntimeType.createRuntime, so none has a saved original. */
	public static final Map<String, Runtime> SAVED = new ConcurrentHashMap<String, Runtime>();

	public IRuntime save(boolean force, IProgressMonitor monitor) {
		SAVED.put(id, this);
		return this;
	}

	public IRuntime getOriginal() {
		return null;
	}

	public String getAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value == null ? defaultValue : value;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public Object loadAdapter(Class<?> adapter, IProgressMonitor monitor) {
		return adapter.isInstance(delegate) ? delegate : null;
	}

	public IStatus validate(IProgressMonitor monitor) {
		return delegate.validate();
	}
}
