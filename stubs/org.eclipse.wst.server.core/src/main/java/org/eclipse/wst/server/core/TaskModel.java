/*
 * Stand-in for WTP server core (not served in a fitting version by any registry): only the
 * members that the project calls.
 */
package org.eclipse.wst.server.core;

import java.util.HashMap;
import java.util.Map;

/** The objects that the fragments of a wizard share, such as the runtime being edited. */
public class TaskModel {

	public static final String TASK_RUNTIME = "runtime";

	private final Map<String, Object> objects = new HashMap<String, Object>();

	public Object getObject(String id) {
		return objects.get(id);
	}

	public void putObject(String id, Object object) {
		objects.put(id, object);
	}
}
