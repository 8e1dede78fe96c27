/*
 * Finds the runtimes a project targets by reading the runtime names in its faceted project
 * settings file. Each registered runtime that adapts to ServerRuntime and carries one of those
 * names is passed to the callback, in registry order. The search stops as soon as the callback
 * returns false.
 */
package com.velrerix.server.ide.runtime.internal.core;

import com.velrerix.server.ide.runtime.core.ServerCorePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs code for the dm Server runtimes that a project targets, as its faceted project settings
 * name them.
 */
public class ServerRuntimeUtils {

	/**
	 * Called for each targeted dm Server runtime until it returns false.
	 */
	public interface ServerRuntimeCallback {

		boolean doWithRuntime(ServerRuntime runtime);

	}

	private static final String FACET_SETTINGS = ".settings/org.eclipse.wst.common.project.facet.core.xml";

	public static void execute(IProject project, ServerRuntimeCallback callback) {
		List<String> names = getTargetedRuntimeNames(project);
		for (IRuntime runtime : ServerCore.getRuntimes()) {
			ServerRuntime serverRuntime = (ServerRuntime) runtime.loadAdapter(ServerRuntime.class, null);
			// Names are matched exactly; a project without the settings file targets nothing, so
			// the callback never runs.
			if (serverRuntime != null && names.contains(runtime.getName()) && !callback.doWithRuntime(serverRuntime)) {
				return;
			}
		}
	}

	private static List<String> getTargetedRuntimeNames(IProject project) {
		List<String> names = new ArrayList<String>();
		File settings = project.getFile(FACET_SETTINGS).getLocation().toFile();
		if (settings.isFile()) {
			try {
				// Every runtime element anywhere in the file counts, whatever its parent.
				NodeList runtimes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(settings).getElementsByTagName("runtime");
				for (int i = 0; i < runtimes.getLength(); i++) {
					names.add(((Element) runtimes.item(i)).getAttribute("name"));
				}
			} catch (Exception e) {
				// A parse failure is logged rather than thrown and leaves the project with no
				// targeted runtimes.
				ServerCorePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, ServerCorePlugin.PLUGIN_ID, "Could not read " + settings, e));
			}
		}
		return names;
	}

}
