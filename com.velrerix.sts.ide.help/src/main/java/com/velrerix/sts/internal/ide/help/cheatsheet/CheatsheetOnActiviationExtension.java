package com.velrerix.sts.internal.ide.help.cheatsheet;

import com.velrerix.sts.internal.ide.help.HelpPlugin;
import com.velrerix.sts.internal.ide.help.tutorial.CheatSheetData;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialAction;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialManager;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.cheatsheets.AbstractItemExtensionElement;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Handles the "onActivation" attribute of cheat sheet items: when the cheat sheet expands an
 * item, which it does for the current one, the tutorial action runs for the attribute's step id.
 */
public class CheatsheetOnActiviationExtension extends AbstractItemExtensionElement {

	private String stepId;

	public CheatsheetOnActiviationExtension(String attributeName) {
		super(attributeName);
	}

	@Override
	public void handleAttribute(String value) {
		stepId = value;
	}

	@Override
	public void createControl(Composite composite) {
		for (Composite parent = composite; parent != null; parent = parent.getParent()) {
			if (parent instanceof ExpandableComposite) {
				((ExpandableComposite) parent).addExpansionListener(new ExpansionAdapter() {
					@Override
					public void expansionStateChanged(ExpansionEvent e) {
						if (e.getState()) {
							activate(stepId);
						}
					}
				});
				return;
			}
		}
	}

	@Override
	public void dispose() {
	}

	/**
	 * Activates the step after the given one of the running tutorial, or its first step when none
	 * is given.
	 */
	public static void activateNext(String lastCommand) {
		TutorialManager tutorial = TutorialManager.getActiveTutorial();
		if (tutorial == null) {
			return;
		}
		try {
			List<CheatSheetData.CheatSheetItem> items = tutorial.getCheatSheetData().getItems();
			for (int i = 0; i < items.size(); i++) {
				if (lastCommand == null || (items.get(i).getId().equals(lastCommand) && i + 1 < items.size())) {
					activate(items.get(lastCommand == null ? i : i + 1).getId());
					return;
				}
			}
		} catch (CoreException e) {
			HelpPlugin.log(e.getStatus());
		}
	}

	private static void activate(String stepId) {
		new TutorialAction().run(new String[] { stepId }, null);
	}

}
