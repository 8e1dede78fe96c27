package com.velrerix.server.ide.manifest.core;

import com.velrerix.server.ide.manifest.internal.core.model.BundleManifestHeader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.osgi.util.ManifestElement;

/**
 * Helpers for MANIFEST.MF documents.
 */
public class BundleManifestUtils {

	/**
	 * The 1-based line of the document where the element of the header is named, or the header's
	 * own line when the name is not found after it.
	 */
	public static int getPackageLineNumber(IDocument document, BundleManifestHeader header, ManifestElement element) {
		try {
			Matcher matcher = Pattern.compile("(?<![\\w.])" + Pattern.quote(element.getValue()) + "(?![\\w.])")
					.matcher(document.get());
			int offset = matcher.find(header.getOffset()) ? matcher.start() : header.getOffset();
			return document.getLineOfOffset(offset) + 1;
		} catch (BadLocationException e) {
			return 1;
		}
	}

}
