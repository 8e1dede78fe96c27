/*
 * Reads and writes a tutorial's tutorial.xml and holds what it contains: the descriptor, the task,
 * the projects to import and the steps keyed by id in insertion order. read parses the file from
 * the folder given at construction and replaces all four parts; write rebuilds the document from
 * the current parts and overwrites the file. Missing optional attributes are kept as null on read
 * and left out on write, so a file round-trips without gaining attributes. TutorialAction looks
 * steps up by cheat sheet item id, and refactorStepIds keeps those keys aligned when ids change.
 */
package com.velrerix.sts.internal.ide.help.tutorial;

import com.velrerix.sts.content.core.util.Descriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The tutorial.xml beside a tutorial's cheatsheet.xml: its descriptor, task, projects, and for
 * each step the files its activation restores.
 */
public class TutorialData {

	/**
	 * Name of the file inside the tutorial folder that read and write use.
	 */
	public static final String FILE_NAME = "tutorial.xml";

	/**
	 * The task that is activated while the tutorial runs.
	 */
	public static class TutorialTask {

		/**
		 * Defaults to empty rather than null, so a tutorial without a task element still has a
		 * summary and a description.
		 */
		private String summary = "";

		private String description = "";

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

	}

	/**
	 * A project that is imported when the tutorial runs: a sample project, or a workspace project
	 * kept as an archive beside the tutorial.
	 */
	public static class TutorialProject {

		private String name;

		private String sampleProjectId;

		private String archiveFileName;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSampleProjectId() {
			return sampleProjectId;
		}

		public void setSampleProjectId(String sampleProjectId) {
			this.sampleProjectId = sampleProjectId;
		}

		public String getArchiveFileName() {
			return archiveFileName;
		}

		public void setArchiveFileName(String archiveFileName) {
			this.archiveFileName = archiveFileName;
		}

	}

	/**
	 * A step of the cheat sheet, with the editors file and context file that its activation
	 * restores, and whether the context is added to the task's or replaces it.
	 */
	public static class TutorialStep {

		private String id;

		private String editorFileName;

		private String contextFileName;

		/**
		 * Stored exactly as read from the context-mode attribute; this class checks no value.
		 */
		private String contextMode;

		public TutorialStep(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public String getEditorFileName() {
			return editorFileName;
		}

		public void setEditorFileName(String editorFileName) {
			this.editorFileName = editorFileName;
		}

		public String getContextFileName() {
			return contextFileName;
		}

		public void setContextFileName(String contextFileName) {
			this.contextFileName = contextFileName;
		}

		public String getContextMode() {
			return contextMode;
		}

		public void setContextMode(String contextMode) {
			this.contextMode = contextMode;
		}

	}

	/**
	 * The tutorial folder; it may be null, in which case getFile() throws, so read and write fail.
	 */
	private final File path;

	private Descriptor descriptor = new Descriptor();

	private TutorialTask task = new TutorialTask();

	private final List<TutorialProject> projects = new ArrayList<TutorialProject>();

	/**
	 * LinkedHashMap keeps steps in the order they were added, and write reproduces that order in
	 * the file.
	 */
	private final Map<String, TutorialStep> steps = new LinkedHashMap<String, TutorialStep>();

	public TutorialData(File path) {
		this.path = path;
	}

	public File getPath() {
		return path;
	}

	/**
	 * The tutorial.xml of the tutorial folder; throws when the tutorial has no folder.
	 */
	public File getFile() throws CoreException {
		if (path == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.ide.help", "The tutorial has no folder"));
		}
		return new File(path, FILE_NAME);
	}

	/**
	 * The file of the tutorial folder with the given name; throws when there is none.
	 */
	public File getFile(String name) throws CoreException {
		// Unlike getFile(), this names any file of the folder and also checks that it exists as a
		// regular file.
		File file = new File(path, name);
		if (!file.isFile()) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.ide.help", "File \"" + file + "\" not found"));
		}
		return file;
	}

	public Descriptor getDescriptor() {
		return descriptor;
	}

	public TutorialTask getTask() {
		return task;
	}

	public void addTask(TutorialTask task) {
		// Replaces the current task; the data holds only a single task.
		this.task = task;
	}

	public TutorialProject[] getProjects() {
		// Returns a copy, so changing the array leaves the project list unchanged.
		return projects.toArray(new TutorialProject[projects.size()]);
	}

	public void addProject(TutorialProject project) {
		projects.add(project);
	}

	public TutorialStep getStep(String id) {
		return steps.get(id);
	}

	public void addStep(TutorialStep step) {
		// A step whose id is already present replaces the earlier one but keeps its position in
		// the order.
		steps.put(step.getId(), step);
	}

	/**
	 * Moves the data of each step whose id the cheat sheet changed to the step's new id.
	 */
	public void refactorStepIds(Map<String, String> newIdByOldId) {
		// Steps are copied out and the map is rebuilt, so each step is stored under its new key
		// while the order stays the same. For example, steps s1, s2 with the mapping s1 to s3 give
		// s3, s2; if two steps end up with one id, the later one's data sits at the earlier
		// position.
		List<TutorialStep> all = new ArrayList<TutorialStep>(steps.values());
		steps.clear();
		for (TutorialStep step : all) {
			if (newIdByOldId.containsKey(step.id)) {
				step.id = newIdByOldId.get(step.id);
			}
			steps.put(step.id, step);
		}
	}

	public void read() throws CoreException {
		try {
			// Parsing happens first, so an unreadable file leaves the previous data in place; any
			// failure is rewrapped with the folder in its message.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getFile()).getDocumentElement();
			descriptor = new Descriptor();
			// getElementsByTagName searches all descendants, so first takes the earliest
			// descriptor element at any depth.
			Element element = first(root, "descriptor");
			if (element != null) {
				descriptor.setId(attribute(element, "id"));
				descriptor.setVersion(attribute(element, "version"));
				descriptor.setName(attribute(element, "name"));
				descriptor.setCategory(attribute(element, "category"));
				descriptor.setKind(attribute(element, "kind"));
				// Here the description is an attribute, not element text.
				descriptor.setDescription(attribute(element, "description"));
				NodeList dependencies = element.getElementsByTagName("dependency");
				for (int i = 0; i < dependencies.getLength(); i++) {
					descriptor.addDependency(new Descriptor.Dependency(((Element) dependencies.item(i)).getAttribute("id")));
				}
			}
			task = new TutorialTask();
			element = first(root, "task");
			if (element != null) {
				// getAttribute never gives null here, unlike the attribute helper, which gives
				// null for a missing attribute.
				task.setSummary(element.getAttribute("summary"));
				task.setDescription(element.getAttribute("description"));
			}
			// Projects and steps are cleared before being refilled, so read also drops anything
			// addProject or addStep added earlier.
			projects.clear();
			NodeList elements = root.getElementsByTagName("project");
			for (int i = 0; i < elements.getLength(); i++) {
				element = (Element) elements.item(i);
				TutorialProject project = new TutorialProject();
				project.setName(attribute(element, "name"));
				project.setSampleProjectId(attribute(element, "sample-id"));
				project.setArchiveFileName(attribute(element, "archive"));
				projects.add(project);
			}
			steps.clear();
			elements = root.getElementsByTagName("step");
			for (int i = 0; i < elements.getLength(); i++) {
				element = (Element) elements.item(i);
				// The id comes from getAttribute, so it is never null.
				TutorialStep step = new TutorialStep(element.getAttribute("id"));
				step.setEditorFileName(attribute(element, "editor-file"));
				step.setContextFileName(attribute(element, "context-file"));
				step.setContextMode(attribute(element, "context-mode"));
				addStep(step);
			}
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.ide.help", "Could not read " + FILE_NAME + " of " + path, e));
		}
	}

	public void write() throws CoreException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = (Element) document.appendChild(document.createElement("tutorial"));
			// The descriptor and task elements are always written, even when all their values are
			// null.
			Element element = child(root, "descriptor");
			set(element, "id", descriptor.getId());
			set(element, "version", descriptor.getVersion());
			set(element, "name", descriptor.getName());
			set(element, "category", descriptor.getCategory());
			set(element, "kind", descriptor.getKind());
			set(element, "description", descriptor.getDescription());
			for (Descriptor.Dependency dependency : descriptor.getDependencies()) {
				set(child(element, "dependency"), "id", dependency.getId());
			}
			element = child(root, "task");
			set(element, "summary", task.getSummary());
			set(element, "description", task.getDescription());
			for (TutorialProject project : projects) {
				element = child(root, "project");
				set(element, "name", project.getName());
				set(element, "sample-id", project.getSampleProjectId());
				set(element, "archive", project.getArchiveFileName());
			}
			for (TutorialStep step : steps.values()) {
				element = child(root, "step");
				set(element, "id", step.getId());
				set(element, "editor-file", step.getEditorFileName());
				set(element, "context-file", step.getContextFileName());
				set(element, "context-mode", step.getContextMode());
			}
			// INDENT asks the transformer to pretty-print, and the output replaces tutorial.xml
			// through getFile(), which fails when there is no folder.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(getFile()));
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.ide.help", "Could not write " + FILE_NAME + " of " + path, e));
		}
	}

	private static Element first(Element parent, String tagName) {
		NodeList elements = parent.getElementsByTagName(tagName);
		return elements.getLength() > 0 ? (Element) elements.item(0) : null;
	}

	private static String attribute(Element element, String name) {
		// Gives null for a missing attribute so that set can leave it out on write.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static Element child(Element parent, String tagName) {
		// Appends a new element on each call, so repeated calls with the same tag name give
		// sibling elements.
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(tagName));
	}

	private static void set(Element element, String name, String value) {
		// Null values are skipped, which keeps absent attributes absent after a read followed by a
		// write.
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

}
