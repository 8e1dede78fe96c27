/*
 * Inherits all Tomcat cluster behavior unchanged and adds no members.
 */
package com.velrerix.sts.server.tc.ec2.internal.core;

import com.amazonaws.eclipse.wtp.tomcat.TomcatClusterBehavior;

public class ElasticClusterTcServerBehavior  extends TomcatClusterBehavior {

}
