package com.velrerix.sts.internal.ide.help.tutorial;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * A tutorial: a cheat sheet file and the tutorial data beside it. One tutorial runs at a time.
 */
public class TutorialManager {

	private static TutorialManager activeTutorial;

	private final IFile cheatSheetFile;

	private TutorialData tutorialData;

	public TutorialManager(IFile cheatSheetFile) {
		this.cheatSheetFile = cheatSheetFile;
	}

	public static TutorialManager getActiveTutorial() {
		return activeTutorial;
	}

	public static void setActiveTutorial(TutorialManager tutorial) {
		activeTutorial = tutorial;
	}

	public IFile getCheatSheetFile() {
		return cheatSheetFile;
	}

	/**
	 * The tutorial's data, read once and then shared by everyone who changes it.
	 */
	public synchronized TutorialData getTutorialData() throws CoreException {
		if (tutorialData == null) {
			TutorialData data = new TutorialData(cheatSheetFile.getLocation().toFile().getParentFile());
			if (data.getFile().exists()) {
				data.read();
			}
			tutorialData = data;
		}
		return tutorialData;
	}

	public CheatSheetData getCheatSheetData() throws CoreException {
		return new CheatSheetData(new File(cheatSheetFile.getLocation().toOSString()));
	}

}
