/*
 * Stand-in for JST Tomcat server core (not served by any registry): only the members that the
 * project calls.
 */
package org.eclipse.jst.server.tomcat.core.internal.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jst.server.tomcat.core.internal.xml.server40.Server;
import org.xml.sax.SAXException;

/** Reads a Tomcat server.xml into the server40 model. */
public class Factory {

	public Server loadDocument(InputStream in) throws IOException {
		try {
			return new Server(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
		}
		catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		catch (SAXException e) {
			throw new IOException(e);
		}
	}
}
