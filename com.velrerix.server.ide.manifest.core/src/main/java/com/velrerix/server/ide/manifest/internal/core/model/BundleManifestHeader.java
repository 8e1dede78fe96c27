package com.velrerix.server.ide.manifest.internal.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.BundleException;

/**
 * A header of a MANIFEST.MF document: its name, its value with the continuation lines joined, and
 * the offset in the document where it starts.
 */
public class BundleManifestHeader {

	private final String name;

	private final String value;

	private final int offset;

	public BundleManifestHeader(String name, String value, int offset) {
		this.name = name;
		this.value = value;
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * The elements of the value; none when it cannot be parsed.
	 */
	public List<BundleManifestHeaderElement> getBundleManifestHeaderElements() {
		List<BundleManifestHeaderElement> elements = new ArrayList<BundleManifestHeaderElement>();
		try {
			ManifestElement[] manifestElements = ManifestElement.parseHeader(name, value);
			if (manifestElements != null) {
				for (ManifestElement element : manifestElements) {
					elements.add(new BundleManifestHeaderElement(element));
				}
			}
		} catch (BundleException e) {
			// an unparseable header has no elements to validate
		}
		return elements;
	}

}
