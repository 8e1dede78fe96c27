/*
 * Stand-in for JST Tomcat server core (not served by any registry): only the members that the
 * project calls.
 */
package org.eclipse.jst.server.tomcat.core.internal.xml.server40;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The Server element of a server.xml. */
public class Server {

	private final Element element;

	/** An empty Server element. */
	public Server() {
		try {
			element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("Server");
		}
		catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public Server(Element element) {
		this.element = element;
	}

	/** The port of each Connector element of each Service. */
	public List<Connector> getConnectors() {
		List<Connector> connectors = new ArrayList<Connector>();
		NodeList nodes = element.getElementsByTagName("Connector");
		for (int i = 0; i < nodes.getLength(); i++) {
			connectors.add(new Connector((Element) nodes.item(i)));
		}
		return connectors;
	}
}
