/*
 * Stand-in for JST Tomcat server core (not served by any registry): only the members that the
 * project calls.
 */
package org.eclipse.jst.server.tomcat.core.internal.xml.server40;

import org.w3c.dom.Element;

/** A Connector element of a server.xml. */
public class Connector {

	private final Element element;

	public Connector(Element element) {
		this.element = element;
	}

	public String getPort() {
		return element.getAttribute("port");
	}

	/** The protocol attribute; Tomcat's default is HTTP/1.1. */
	public String getProtocol() {
		String protocol = element.getAttribute("protocol");
		return protocol.isEmpty() ? "HTTP/1.1" : protocol;
	}
}
