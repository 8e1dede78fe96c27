package com.velrerix.sts.internal.ide.help.tutorial;

import org.eclipse.ui.cheatsheets.ICheatSheetManager;

/**
 * Told when a step of the running tutorial is activated.
 */
public interface TutorialListener {

	void stepActivated(ICheatSheetManager manager);

}
