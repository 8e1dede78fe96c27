/*
 * Parses a cheat sheet XML file once, in the constructor, into an ordered list of its item
 * elements. Each item keeps its onActivation attribute as its id, along with its title. Any parse
 * failure becomes a CoreException.
 */
package com.velrerix.sts.internal.ide.help.tutorial;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The items of a cheat sheet, identified by their onActivation step ids.
 */
public class CheatSheetData {

	public static class CheatSheetItem {

		private final String id;

		private final String title;

		CheatSheetItem(String id, String title) {
			this.id = id;
			this.title = title;
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

	}

	private final List<CheatSheetItem> items = new ArrayList<CheatSheetItem>();

	public CheatSheetData(File file) throws CoreException {
		try {
			NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("item");
			for (int i = 0; i < elements.getLength(); i++) {
				Element element = (Element) elements.item(i);
				// Item elements at any depth count, and getAttribute returns a string rather than
				// null for a missing attribute, so getItem can call equals on every id.
				items.add(new CheatSheetItem(element.getAttribute("onActivation"), element.getAttribute("title")));
			}
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.ide.help", "Could not read cheat sheet " + file, e));
		}
	}

	public CheatSheetItem getItem(String id) {
		for (CheatSheetItem item : items) {
			// The first item with a matching id wins; a null id matches none and gives null.
			if (item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	public List<CheatSheetItem> getItems() {
		// Returns the list itself, not a copy, so any change a caller makes alters this data.
		return items;
	}

}
