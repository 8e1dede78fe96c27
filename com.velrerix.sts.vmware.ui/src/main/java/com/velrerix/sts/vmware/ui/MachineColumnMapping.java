/*
 * Column indexes of the machine tree table, shared by the label provider so each index passed to
 * it selects one machine property.
 */
package com.velrerix.sts.vmware.ui;

public class MachineColumnMapping {
	public static final int NAME = 0;
	public static final int STATUS = 1; 
	public static final int NIC = 2;
	public static final int NETWORK = 3;
	public static final int IP_ADDRESS = 4;
	public static final int EXTERNAL_IP = 5;
	public static final int TEMPLATE = 6;
	public static final int HOST = 7;
	public static final int CONNECTIVITY = 8;
	public static final int MESSAGES = 9;
}
