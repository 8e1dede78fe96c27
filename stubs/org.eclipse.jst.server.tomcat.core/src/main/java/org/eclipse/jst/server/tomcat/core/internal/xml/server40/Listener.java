/*
 * Stand-in for JST Tomcat server core (not served by any registry): only the members that the
 * project calls.
 */
package org.eclipse.jst.server.tomcat.core.internal.xml.server40;

/** A Listener element of a server.xml; the project only names the type. */
public class Listener {
}
