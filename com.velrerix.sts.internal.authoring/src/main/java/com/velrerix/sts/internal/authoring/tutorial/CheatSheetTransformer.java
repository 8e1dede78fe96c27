/*
 * Rewrites a cheat sheet XML file so that each item element carries an onActivation attribute
 * numbered step1, step2 and so on in document order. transform reads the source through a SAX
 * parser wrapped in CheatSheetFilter, and an identity Transformer writes the filtered events to
 * the target file in one pass. The filter shares three things with the outer instance: the step
 * counter, the old-to-new id map and the existed flag. None of them is reset by transform, so a
 * second call on the same instance continues the numbering and adds to the map.
 */
package com.velrerix.sts.internal.authoring.tutorial;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public class CheatSheetTransformer {

	/**
	 * Adds or renumbers the "onActivation" attributes of the items of a given
	 * cheat sheet.
	 */
	private class CheatSheetFilter extends XMLFilterImpl {

		public CheatSheetFilter(XMLReader parent) {
			super(parent);
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes atts) throws SAXException {
			// Only elements whose qualified name is exactly "item" are renumbered. Example: take
			// three items where the second already has onActivation="intro". They become step1,
			// step2 and step3, the map gets intro -> step2, and stepIdAlreadyExisted is true.
			if (TAG_CHEAT_SHEET_ITEM.equals(name)) {
				String newValue = "step" + step;
				// Attributes has no setters, so a mutable copy is edited and passed on in its
				// place.
				AttributesImpl impl = new AttributesImpl(atts);
				int i = impl.getIndex(ATTRIBUTE_ON_ACTIVATION);
				if (i != -1) {
					stepIdAlreadyExisted = true;
					// An existing value that already matches, such as step2 on the second item,
					// sets the flag but adds no map entry.
					if (!impl.getValue(i).equals(newValue)) {
						newIdByOldId.put(impl.getValue(i), newValue);
						impl.setValue(i, newValue);
					}
				} else {
					impl.addAttribute(uri, localName,
							ATTRIBUTE_ON_ACTIVATION, null, newValue);
				}
				atts = impl;
				step = step + 1;
			}
			// Every element, changed or not, is forwarded, so the serializer still receives the
			// whole document.
			super.startElement(uri, localName, name, atts);
		}
	}

	private static final String ATTRIBUTE_ON_ACTIVATION = "onActivation"; //$NON-NLS-1$

	private static final String TAG_CHEAT_SHEET_ITEM = "item"; //$NON-NLS-1$

	/**
	 * Number for the next item; it starts at 1 and keeps counting across every transform call on
	 * this instance.
	 */
	int step = 1;

	/**
	 * Maps each replaced onActivation value to the step id that replaced it; a value already equal
	 * to its new id is not recorded.
	 */
	public Map<String, String> newIdByOldId = new HashMap<String, String>();

	/**
	 * Becomes true as soon as any item had an onActivation attribute, whether or not that
	 * attribute was changed.
	 */
	public boolean stepIdAlreadyExisted;

	private SAXParser createSaxParser() throws CoreException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			return factory.newSAXParser();
		} catch (SAXException e) {
			// Both kinds of parser setup failure are reported under the same plug-in id and
			// message, keeping the original exception as cause.
			throw new CoreException(new Status(IStatus.ERROR,
					"com.velrerix.sts.ide.help", //$NON-NLS-1$
					"Could not create XML parser", e)); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			throw new CoreException(new Status(IStatus.ERROR,
					"com.velrerix.sts.ide.help", //$NON-NLS-1$
					"Could not create XML parser", e)); //$NON-NLS-1$
		}
	}

	private Transformer createTransformer() throws CoreException {
		TransformerFactory factory = TransformerFactory.newInstance();
		try {
			return factory.newTransformer();
		} catch (TransformerConfigurationException e) {
			throw new CoreException(new Status(IStatus.ERROR,
					"com.velrerix.sts.ide.help", //$NON-NLS-1$
					"Could not create XML transformer", e)); //$NON-NLS-1$
		}
	}

	public Map<String, String> getNewIdByOldId() {
		return newIdByOldId;
	}

	public boolean stepIdAlreadyExisted() {
		return stepIdAlreadyExisted;
	}

	public void transform(File sourceFile, File targetFile) throws CoreException {
		SAXParser parser = createSaxParser();
		Transformer serializer = createTransformer();
		// The parser and serializer are built before the file is opened, so a setup failure leaves
		// no stream open; after that, the finally block closes it on every path.
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(
					sourceFile));
			try {
				XMLReader reader = new CheatSheetFilter(
						parser.getXMLReader());
				InputSource source = new InputSource(in);
				StreamResult target = new StreamResult(targetFile);
				// Passing the filter as the SAXSource reader makes the transformer drive the parse
				// through it, so renumbering happens while the copy is written.
				serializer.transform(new SAXSource(reader, source), target);
			} finally {
				in.close();
			}
		} catch (SAXException e) {
			// Each parse, read or write failure becomes a CoreException whose message names the
			// source file.
			throw new CoreException(
					new Status(
							IStatus.ERROR,
							"com.velrerix.sts.ide.help", "Could not transform file \"" + sourceFile + "\"", e)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (IOException e) {
			throw new CoreException(
					new Status(
							IStatus.ERROR,
							"com.velrerix.sts.ide.help", "Could not transform file \"" + sourceFile + "\"", e)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (TransformerException e) {
			throw new CoreException(
					new Status(
							IStatus.ERROR,
							"com.velrerix.sts.ide.help", "Could not transform file \"" + sourceFile + "\"", e)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

}
