/*
 * Shows a "General" form section with five text fields bound two ways through JFace data binding
 * to the id, version, name, category and description bean properties of a Descriptor. The call
 * order matters: init must supply the descriptor before createControl builds the bindings, the
 * part must already belong to a managed form because getToolkit goes through getManagedForm, and
 * setReadOnly only affects fields created after it. Each edit flows from a field through its
 * binding into the descriptor property. The property change listener added in init then marks the
 * part dirty. dispose releases the bindings and the listener.
 */
package com.velrerix.sts.internal.authoring.tutorial.editor;

import com.velrerix.sts.content.core.util.Descriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Form part for a descriptor
 *
 */
public class DescriptorFormPart extends AbstractFormPart {
	/**
	 * The section built by createPartContent, held so the owning page can lay it out through
	 * getControl.
	 */
	private Control control;
	/**
	 * Owns every binding created in createPartContent and is disposed together with the part.
	 */
	private DataBindingContext dbc;
	private Descriptor descriptor;
	/**
	 * Kept so dispose can unregister exactly the listener that init added.
	 */
	private PropertyChangeListener modelListener;
	private boolean readOnly;

	public final void createControl(Composite parent) {
		control = createPartContent(parent);
	}

	protected Control createPartContent(Composite parent) {
		dbc = new DataBindingContext();

		// The style is read once here, so changing readOnly after the fields exist leaves them as
		// they are.
		int style = isReadOnly() ? SWT.READ_ONLY : SWT.NONE;
		FormToolkit toolkit = getToolkit();
		Section section = toolkit.createSection(parent, Section.EXPANDED
				| Section.TITLE_BAR);
		section.setText("General");
		Composite composite = toolkit.createComposite(section);
		composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2)
				.create());
		section.setClient(composite);

		Label label = toolkit.createLabel(composite, "ID:");
		label.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		Text idText = toolkit.createText(composite, "", style);
		idText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(idText);
		// Null update strategies give default two-way syncing; SWT.Modify pushes each keystroke
		// into the descriptor, which in turn fires the dirty listener.
		dbc.bindValue(SWTObservables.observeText(idText, SWT.Modify),
				BeansObservables.observeValue(descriptor, "id"), null, null);

		label = toolkit.createLabel(composite, "Version:");
		label.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		Text versionText = toolkit.createText(composite, "", style);
		versionText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(versionText);
		dbc.bindValue(SWTObservables.observeText(versionText, SWT.Modify),
				BeansObservables.observeValue(descriptor, "version"), null, null);

		label = toolkit.createLabel(composite, "Name:");
		label.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		Text nameText = toolkit.createText(composite, "", style);
		nameText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(nameText);
		dbc.bindValue(SWTObservables.observeText(nameText, SWT.Modify),
				BeansObservables.observeValue(descriptor, "name"), null, null);

		label = toolkit.createLabel(composite, "Category:");
		label.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		Text categoryText = toolkit.createText(composite, "", style);
		categoryText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(categoryText);
		dbc.bindValue(SWTObservables.observeText(categoryText, SWT.Modify),
				BeansObservables.observeValue(descriptor, "category"), null, null);

		label = toolkit.createLabel(composite, "Description:");
		label.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		// Only the description field is multi-line, with a vertical scroll bar for longer text.
		Text descriptionText = toolkit.createText(composite, "", style
				| SWT.MULTI | SWT.V_SCROLL);
		descriptionText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		// Spans both grid columns and asks for a 50-pixel height, because there is no label beside
		// it on its own row.
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1)
				.hint(SWT.DEFAULT, 50).applyTo(descriptionText);
		dbc.bindValue(SWTObservables.observeText(descriptionText, SWT.Modify),
				BeansObservables.observeValue(descriptor, "description"), null, null);
		// Draws the form-style borders for the texts flagged with KEY_DRAW_BORDER above; it must
		// run after all fields exist.
		toolkit.paintBordersFor(composite);
		
		return section;
	}
	
	@Override
	public void dispose() {
		// Each guard covers a part that was disposed before createControl or init had run.
		if (dbc != null) {
			dbc.dispose();
		}
		if (descriptor != null && modelListener != null) {
			descriptor.removePropertyChangeListener(modelListener);
		}
	}

	public final Control getControl() {
		return control;
	}

	protected FormToolkit getToolkit() {
		return getManagedForm().getToolkit();
	}

	/**
	 * Any property change on the descriptor marks the part dirty, whether it comes from the bound
	 * fields or from other code changing the descriptor.
	 */
	public void init(Descriptor descriptor) {
		this.descriptor = descriptor;
		modelListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				markDirty();
			}
		};
		descriptor.addPropertyChangeListener(modelListener);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
}
