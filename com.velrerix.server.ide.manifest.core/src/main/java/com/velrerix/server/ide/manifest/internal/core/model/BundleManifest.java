/*
 * Parses a MANIFEST.MF document into headers keyed by name, joining continuation lines, so that
 * rules can look a header up and read the offset where it starts.
 */
package com.velrerix.server.ide.manifest.internal.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * A parsed MANIFEST.MF document and its headers.
 */
public class BundleManifest {

	private final IDocument document;

	/**
	 * Kept in document order; a repeated name keeps its first position but takes the last value
	 * and offset.
	 */
	private final Map<String, BundleManifestHeader> headers = new LinkedHashMap<String, BundleManifestHeader>();

	public BundleManifest(IDocument document) {
		this.document = document;
		String name = null;
		StringBuilder value = null;
		int offset = 0;
		try {
			for (int line = 0; line < document.getNumberOfLines(); line++) {
				String text = document.get(document.getLineOffset(line), document.getLineLength(line)).replaceAll("[\r\n]+$", "");
				// A leading space continues the open header, minus that first space: 'A: a'
				// followed by ' b' gives the value 'ab'.
				if (text.startsWith(" ") && name != null) {
					value.append(text.substring(1));
					continue;
				}
				if (name != null) {
					headers.put(name, new BundleManifestHeader(name, value.toString().trim(), offset));
					name = null;
				}
				int colon = text.indexOf(':');
				if (colon > 0) {
					name = text.substring(0, colon).trim();
					value = new StringBuilder(text.substring(colon + 1));
					offset = document.getLineOffset(line);
				}
			}
		} catch (BadLocationException e) {
			// cannot happen for the lines the document reports
		}
		// Stores the final header, which no later line closed.
		if (name != null) {
			headers.put(name, new BundleManifestHeader(name, value.toString().trim(), offset));
		}
	}

	public IDocument getDocument() {
		return document;
	}

	public BundleManifestHeader getHeader(String name) {
		return headers.get(name);
	}

}
