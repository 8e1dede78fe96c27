/*
 * A view action that opens a new runtime error analysis editor seeded with the current console
 * selection. init and selectionChanged do nothing, because the selection is read from
 * ConsoleUiUtil each time run is called.
 */
package com.velrerix.sts.internal.runtimeerroranalysis.ui;

import com.velrerix.sts.internal.ide.ui.util.IdeUiUtils;
import com.velrerix.sts.internal.runtimeerroranalysis.console.ConsoleUiUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class NewRuntimeErrorAnalysisAction implements IViewActionDelegate {

	public void init(IViewPart view) {
	}

	public void run(IAction action) {
		IdeUiUtils.openNewRuntimeErrorAnalysisEditor(ConsoleUiUtil.getInstance().getConsoleSelection());
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
