package com.velrerix.sts.tests.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives the real dialogs of the workbench from tests that run on the UI thread.
 */
public class UiTestUtil {

	private static final long TIMEOUT = 60000;

	/**
	 * Runs the handler in the event loop of the first shell with the given title that opens, such
	 * as a modal dialog that the code under test blocks on.
	 */
	public static void whenShellOpens(final String title, final Consumer<Shell> handler) {
		final Display display = Display.getCurrent();
		final long deadline = System.currentTimeMillis() + TIMEOUT;
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && title.equals(shell.getText())) {
						handler.accept(shell);
						return;
					}
				}
				if (System.currentTimeMillis() < deadline) {
					display.timerExec(100, this);
				}
			}
		});
	}

	/**
	 * Chooses the folder in the next GTK folder chooser that opens, as a user does with keys: the
	 * home folder, the location field, the path pasted and Enter.
	 */
	public static void whenFolderChooserOpens(final String path) {
		final Display display = Display.getCurrent();
		display.timerExec(2000, new Runnable() {
			public void run() {
				key(display, SWT.ALT, (char) 0, SWT.HOME);
				key(display, SWT.CTRL, 'l', 0);
				final Clipboard clipboard = new Clipboard(display);
				clipboard.setContents(new Object[] { path }, new Transfer[] { TextTransfer.getInstance() });
				display.timerExec(500, new Runnable() {
					public void run() {
						key(display, SWT.CTRL, 'v', 0);
						display.timerExec(1000, new Runnable() {
							public void run() {
								clipboard.dispose();
								key(display, 0, SWT.CR, SWT.CR);
							}
						});
					}
				});
			}
		});
	}

	private static void key(Display display, int modifier, char character, int keyCode) {
		post(display, SWT.KeyDown, (char) 0, modifier);
		post(display, SWT.KeyDown, character, keyCode);
		post(display, SWT.KeyUp, character, keyCode);
		post(display, SWT.KeyUp, (char) 0, modifier);
	}

	private static void post(Display display, int type, char character, int keyCode) {
		if (character != 0 || keyCode != 0) {
			Event event = new Event();
			event.type = type;
			event.character = character;
			event.keyCode = keyCode;
			display.post(event);
		}
	}

	/** Dispatches events until the condition holds; fails after the timeout. */
	public static void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			if (!display.readAndDispatch()) {
				display.timerExec(50, new Runnable() {
					public void run() {
					}
				});
				display.sleep();
			}
		}
	}

	/** The control that follows the label with the given text. */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T controlAfter(Composite root, String labelText) {
		for (Label label : find(root, Label.class)) {
			if (labelText.equals(label.getText())) {
				Control[] siblings = label.getParent().getChildren();
				for (int i = 0; i < siblings.length - 1; i++) {
					if (siblings[i] == label) {
						return (T) siblings[i + 1];
					}
				}
			}
		}
		throw new AssertionError("no control after " + labelText);
	}

	/** Selects the button with the given text as a user's click does; a disabled button fails. */
	public static void press(Composite root, String buttonText) {
		for (Button button : find(root, Button.class)) {
			if (buttonText.equals(button.getText())) {
				if (!button.isEnabled()) {
					throw new AssertionError("button " + buttonText + " is disabled");
				}
				if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
					button.setSelection(true);
				}
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new AssertionError("no button " + buttonText);
	}

	/** Writes the text to the file in UTF-8 and answers the file. */
	public static File write(File file, String contents) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(contents.getBytes(StandardCharsets.UTF_8));
		}
		finally {
			out.close();
		}
		return file;
	}

	public static <T extends Control> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

}
