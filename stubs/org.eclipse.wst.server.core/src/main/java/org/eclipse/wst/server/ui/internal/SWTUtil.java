/*
 * Stand-in for WTP server UI (not served by any registry): only the members that the project
 * calls.
 */
package org.eclipse.wst.server.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SWTUtil {

	/** A push button that fills its grid cell horizontally. */
	public static Button createButton(Composite comp, String label) {
		Button button = new Button(comp, SWT.PUSH);
		button.setText(label);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		return button;
	}
}
