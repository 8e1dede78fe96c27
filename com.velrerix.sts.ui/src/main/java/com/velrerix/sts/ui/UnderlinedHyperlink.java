/*
 * Draws its own underline after the standard hyperlink painting; an active flag switches the
 * underline and the hand cursor together.
 */
package com.velrerix.sts.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * A hyperlink with an image whose text is underlined while it is active; an inactive one reads
 * as plain text.
 */
public class UnderlinedHyperlink extends ImageHyperlink {

	/**
	 * Starts active, so a new link is underlined before setActive is ever called.
	 */
	private boolean active = true;

	public UnderlinedHyperlink(Composite parent, int style) {
		super(parent, style);
	}

	public void setActive(boolean active) {
		this.active = active;
		// A null cursor falls back to the default one; redraw() repaints, so the underline appears
		// or disappears at once.
		setCursor(active ? getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
		redraw();
	}

	@Override
	protected void paintHyperlink(GC gc) {
		super.paintHyperlink(gc);
		if (active && getText() != null && getText().length() > 0) {
			Rectangle area = getClientArea();
			Point extent = gc.textExtent(getText());
			// The line starts after the image plus a 5-pixel gap, or at the margin when there is
			// no image.
			int x = getImage() != null ? getImage().getBounds().width + 5 : marginWidth;
			// Puts the line at the bottom of the vertically centred text, kept inside the area:
			// height 20 with text height 14 gives y 17, and height 10 with text height 14 gives
			// min(9, 12) = 9.
			int y = Math.min(area.height - 1, (area.height + extent.y) / 2);
			gc.drawLine(x, y, x + extent.x, y);
		}
	}

}
