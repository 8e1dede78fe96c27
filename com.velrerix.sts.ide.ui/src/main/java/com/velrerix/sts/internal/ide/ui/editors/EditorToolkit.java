/*
 * Builds the widgets of the IDE's form pages on a form toolkit, so that they share the form's
 * look. It also keeps the editor site, which gives its links their way to the browser.
 * AbstractFormPage.init creates one of these for each page once the managed form exists.
 */
package com.velrerix.sts.internal.ide.ui.editors;

import com.velrerix.sts.internal.ide.ui.IdeUiPlugin;

import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Creates the labels, links and text editors of the IDE's form editors.
 */
public class EditorToolkit {

	private final FormToolkit toolkit;

	private final IEditorSite site;

	public EditorToolkit(FormToolkit toolkit, IEditorSite site) {
		this.toolkit = toolkit;
		this.site = site;
	}

	public Label createLabel(Composite parent, String text) {
		return toolkit.createLabel(parent, text, SWT.WRAP);
	}

	/**
	 * A link that opens the URL in the workbench's web browser.
	 */
	public Hyperlink createHyperlink(Composite parent, String text, final String url) {
		// The link opens nothing by itself. The listener added below reaches the web browser
		// through the site's workbench.
		Hyperlink link = toolkit.createHyperlink(parent, text, SWT.NONE);
		link.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				try {
					// A malformed URL fails here in the URL constructor, and the browser may fail
					// to open. The catch below receives both.
					site.getWorkbenchWindow().getWorkbench().getBrowserSupport().createBrowser(null).openURL(new URL(url));
				} catch (Exception ex) {
					// The status is logged and shown, so the user sees why the link did nothing.
					IdeUiPlugin.log(new Status(IStatus.ERROR, IdeUiPlugin.PLUGIN_ID, "Could not open " + url, ex), true);
				}
			}
		});
		return link;
	}

	/**
	 * A text viewer on a document holding the text; with spellCheck, the editors' spelling
	 * settings check what is typed.
	 */
	public TextViewer createTextEditor(Composite parent, String text, boolean spellCheck, int style) {
		// Created with no vertical ruler, so the viewer is a plain text area with the given SWT
		// style bits.
		SourceViewer viewer = new SourceViewer(parent, null, style);
		if (spellCheck) {
			// Without spellCheck the viewer is left unconfigured, so typed text is not checked.
			viewer.configure(new TextSourceViewerConfiguration(EditorsUI.getPreferenceStore()));
		}
		// The document is set after configure, so the configuration is in place when the text
		// arrives.
		viewer.setDocument(new Document(text));
		// Applies the form toolkit's colors and tracks focus and keyboard, so the text widget
		// behaves like the other form controls.
		toolkit.adapt(viewer.getTextWidget(), true, true);
		return viewer;
	}

}
