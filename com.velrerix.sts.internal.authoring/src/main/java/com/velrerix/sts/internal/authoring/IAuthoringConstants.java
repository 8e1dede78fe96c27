/*
 * Holds file paths and names shared by the tutorial authoring code.
 */
package com.velrerix.sts.internal.authoring;

public class IAuthoringConstants {

	public static final String TUTORIAL_TEMPLATE = "templates/tutorial.xml";
	public static final String TUTORIAL_CHEAT_SHEET_FILE_NAME = "cheatsheet.xml"; 
	
}
