/*
 * Holds a content item's metadata as bean properties plus a list of dependencies. It fires
 * PropertyChangeEvents through a single PropertyChangeSupport, so listeners registered with
 * addPropertyChangeListener see each change.
 */
package com.velrerix.sts.content.core.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes a content item (a sample project, a tutorial): a bean that reports changes of its
 * properties.
 */
public class Descriptor {

	/**
	 * Another content item that this one needs.
	 */
	public static class Dependency {

		private final String id;

		public Dependency(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

	}

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	private final List<Dependency> dependencies = new ArrayList<Dependency>();

	private String id;

	private String version;

	private String name;

	private String category;

	private String description;

	private String kind;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	/**
	 * Adds the dependency unless one on the same id is there.
	 */
	public void addDependency(Dependency dependency) {
		// Duplicates are recognised by id alone, so a second Dependency with the same id is
		// dropped without an event.
		for (Dependency existing : dependencies) {
			if (existing.getId().equals(dependency.getId())) {
				return;
			}
		}
		dependencies.add(dependency);
		// The old value is null, so this event always fires, with the added dependency as its new
		// value.
		support.firePropertyChange("dependencies", null, dependency);
	}

	public List<Dependency> getDependencies() {
		// A read-only view over the live list, so later additions show through it.
		return Collections.unmodifiableList(dependencies);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		// Arguments are evaluated left to right, so the old value is read before the assignment
		// stores the new one. PropertyChangeSupport skips the event when both are equal: with id
		// a, setId("b") fires a to b, and a second setId("b") fires nothing.
		support.firePropertyChange("id", this.id, this.id = id);
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		support.firePropertyChange("version", this.version, this.version = version);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		support.firePropertyChange("name", this.name, this.name = name);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		support.firePropertyChange("category", this.category, this.category = category);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		support.firePropertyChange("description", this.description, this.description = description);
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		support.firePropertyChange("kind", this.kind, this.kind = kind);
	}

}
