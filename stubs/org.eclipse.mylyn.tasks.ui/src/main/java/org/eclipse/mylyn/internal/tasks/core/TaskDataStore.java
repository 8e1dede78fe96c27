/*
 * Stand-in for Mylyn Tasks (not served in a current version by any registry): only the members
 * that the project calls.
 */
package org.eclipse.mylyn.internal.tasks.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.osgi.framework.FrameworkUtil;

/**
 * Keeps task data: saved working copies in the plug-in's state location, and submitted tasks in
 * the repository. The stand-in repository is a folder on this machine named by the repository's
 * file: URL; each submitted task is a properties XML file named by its id.
 */
public class TaskDataStore {

	public static final String OPEN_STATUS = "Open";

	private static final String PLUGIN_ID = "org.eclipse.mylyn.tasks.ui";

	public static void save(TaskData taskData) throws CoreException {
		File folder = Platform.getStateLocation(FrameworkUtil.getBundle(TaskDataStore.class)).append("tasks").toFile();
		String handle = taskData.isNew() ? "new-" + System.identityHashCode(taskData) : taskData.getTaskId();
		write(taskData, new File(folder, handle + ".xml"));
	}

	/** Submits the task to its repository; a new task gets the next id there and the open status. */
	public static synchronized void submit(TaskData taskData) throws CoreException {
		File folder;
		try {
			folder = new File(URI.create(taskData.getRepositoryUrl()));
		} catch (IllegalArgumentException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Cannot reach repository " + taskData.getRepositoryUrl(), e));
		}
		if (taskData.isNew()) {
			int id = 1;
			while (new File(folder, id + ".xml").exists()) {
				id++;
			}
			taskData.setTaskId(String.valueOf(id));
			TaskAttribute status = taskData.getRoot().getMappedAttribute(TaskAttribute.STATUS);
			if (status != null) {
				status.setValue(OPEN_STATUS);
			}
		}
		write(taskData, new File(folder, taskData.getTaskId() + ".xml"));
	}

	private static void write(TaskData taskData, File file) throws CoreException {
		Properties properties = new Properties();
		for (TaskAttribute attribute : taskData.getRoot().getAttributes()) {
			properties.setProperty(attribute.getId(), attribute.getValue());
		}
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				properties.storeToXML(out, taskData.getConnectorKind() + " task of " + taskData.getRepositoryUrl());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Cannot write task data to " + file, e));
		}
	}

}
