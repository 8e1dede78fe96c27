/*
 * Loads the content items once, on first use, from the XML file that the system property names,
 * then answers lookups by kind and by id from that cached list. Loading happens inside the
 * synchronized public methods, so concurrent first calls read the file only once.
 */
package com.velrerix.sts.content.core;

import com.velrerix.sts.content.core.util.Descriptor;
import com.velrerix.sts.core.StatusHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The content items listed in the descriptors file that the system property
 * "com.velrerix.sts.content.descriptors" names: descriptor elements with the attributes id, kind,
 * name, version and category.
 */
public class ContentManager {

	public static final String DESCRIPTORS_PROPERTY = "com.velrerix.sts.content.descriptors";

	private List<ContentItem> items;

	/**
	 * kind must not be null; each call returns a fresh list in file order.
	 */
	public synchronized List<ContentItem> getItemsByKind(String kind) {
		List<ContentItem> result = new ArrayList<ContentItem>();
		for (ContentItem item : getItems()) {
			if (kind.equals(item.getDescriptor().getKind())) {
				result.add(item);
			}
		}
		return result;
	}

	public synchronized ContentItem getItem(String id) {
		for (ContentItem item : getItems()) {
			// When ids are duplicated, the first item in the file wins; no match gives null.
			if (id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	private List<ContentItem> getItems() {
		// items is set before reading, so an unset property or a failed read leaves a list that
		// later calls reuse without reading the file again.
		if (items == null) {
			items = new ArrayList<ContentItem>();
			String path = System.getProperty(DESCRIPTORS_PROPERTY);
			if (path != null) {
				read(new File(path));
			}
		}
		return items;
	}

	private void read(File file) {
		try {
			NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getElementsByTagName("descriptor");
			for (int i = 0; i < elements.getLength(); i++) {
				Element element = (Element) elements.item(i);
				Descriptor descriptor = new Descriptor();
				// Every descriptor element at any depth of the document counts, and getAttribute
				// gives an empty string rather than null for a missing attribute.
				descriptor.setId(element.getAttribute("id"));
				descriptor.setKind(element.getAttribute("kind"));
				descriptor.setName(element.getAttribute("name"));
				descriptor.setVersion(element.getAttribute("version"));
				descriptor.setCategory(element.getAttribute("category"));
				descriptor.setDescription(element.getTextContent().trim());
				items.add(new ContentItem(descriptor));
			}
		} catch (Exception e) {
			StatusHandler.log(new Status(IStatus.ERROR, "com.velrerix.sts.content.core", "Could not read content descriptors from " + file, e));
		}
	}

}
