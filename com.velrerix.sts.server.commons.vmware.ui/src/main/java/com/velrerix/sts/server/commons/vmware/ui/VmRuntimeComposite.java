/*
 * A property editor for a server runtime that runs inside a VMware virtual machine: it builds the
 * SWT widgets for the runtime name, install mode and location, .vmx path, guest login, guest JDK
 * path, snapshot, shared folders and launch scripts. Each widget's listener writes its value at
 * once into the runtime, either into the working copy or through VmRuntimeUtil on the adapted
 * IVmRuntime, and then calls validate(), which turns the working copy's status into the wizard
 * message. Widgets are built in the constructor, but values are loaded only when setRuntime
 * supplies a model and calls init(). The Validate button and the snapshot refresh open a live VIX
 * connection to the guest, read from it and disconnect afterwards.
 */
package com.velrerix.sts.server.commons.vmware.ui;

import com.velrerix.sts.server.commons.vmware.core.IVmRuntime;
import com.velrerix.sts.server.commons.vmware.core.VmRuntimeUtil;
import com.vmware.vixapi.VixVM;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.internal.ui.SWTFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.model.RuntimeDelegate;
import org.eclipse.wst.server.ui.internal.SWTUtil;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;

public class VmRuntimeComposite extends Composite {
	
	// Dimension constants
	protected static final int SHARED_FOLDER_TABLE_ROWS = 4;
	/**
	 * Initial widths in pixels of the shared folder table's name and host path columns.
	 */
	protected static final int NAME_TABLE_COLUMN_WIDTH = 120;
	protected static final int HOST_PATH_TABLE_COLUMN_WIDTH = 300;
	/**
	 * Height hint in pixels for each multi-line script field, so each shows a few lines and
	 * scrolls vertically for longer text.
	 */
	protected static final int SCRIPT_TEXT_AREA_HEIGHT_HINT = 40;

	/**
	 * The same runtime seen two ways: the working copy carries name, location and validation, and
	 * its RuntimeDelegate adapter carries the VM settings. Both are set together by setRuntime and
	 * are null until then, and listeners dereference them without checks.
	 */
	protected IRuntimeWorkingCopy runtimeWC;
	protected IVmRuntime runtime;
	/**
	 * Receives every status message and the update() call, and runs the long validation job.
	 */
	protected IWizardHandle wizard;

	protected Text installDir;

	protected Text name;

	protected Combo combo;
	protected Label installLabel;
	protected Button install;
	
	// VM Options
	protected Combo vmxPathCombo;
	protected Text prelaunchScriptText;
	protected Text postlaunchScriptText;
	protected Table sharedFoldersTable;
	protected Button startFromSnapshotCheckbox;
	protected Label startFromSnapshotLabel;
	protected Combo startFromSnapshotCombo;
	protected String currentlySelectedSnapshotName;
	protected Button refreshSnapshotsButton;
	protected Text jdkPath;
	
	private Text userNameText;

	private Text passwordText;

	/**
	 * Radio pair choosing the install mode; the selected button decides the guest install flag
	 * stored in the runtime.
	 */
	private Button selfProvisioned;

	private Button guestInstall;

	/**
	 * Directory chooser for the install location, disabled by updateButtons while guest install is
	 * selected.
	 */
	private Button browse;

	/**
	 * Builds the whole widget tree right away. No model is bound yet, so the init() call inside
	 * createControl does nothing, and fields are filled only once setRuntime is called.
	 */
	public VmRuntimeComposite(Composite parent, IWizardHandle wizard) {
		super(parent, SWT.NONE);
		this.wizard = wizard;
		createControl();
	}
	
	/**
	 * Creates a child composite with a grid of numColumns columns and the given margins, spanning
	 * parentColSpan columns of its parent. For example, (tabFolder, 1, 1, 5, 10, FILL_HORIZONTAL)
	 * gives a one-column page with 5 pixel top and bottom and 10 pixel side margins.
	 */
	protected Composite createComposite(Composite parent, int parentColSpan, int numColumns, int marginHeight, int marginWidth, int gridDataStyle) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		layout.marginHeight = marginHeight;
		layout.marginWidth = marginWidth;
		comp.setLayout(layout);
		GridData gd = new GridData(gridDataStyle);
		gd.horizontalSpan = parentColSpan;
		comp.setLayoutData(gd);
		return comp;
	}

	/**
	 * Lays out the top section in a two-column grid: labels and radio buttons span both columns,
	 * while the install field shares a row with its Browse button. The tabbed VM options and the
	 * Validate row follow it.
	 */
	protected void createControl() {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		setLayout(layout);
		setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(this, SWT.NONE);
		label.setText("Name:");
		GridData data = new GridData();
		data.horizontalSpan = 2;
		label.setLayoutData(data);

		name = new Text(this, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		name.setLayoutData(data);
		// Runs on every keystroke and also when init() sets the text, so the working copy always
		// holds the shown name.
		name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				runtimeWC.setName(name.getText());
				validate();
			}
		});
		
		label = new Label(this, SWT.NONE);
		label.setText("Server Installation Directory:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		
		selfProvisioned = new Button(this, SWT.RADIO);
		selfProvisioned.setText("Local Installation (Self Provisioning)");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		selfProvisioned.setLayoutData(data);
		selfProvisioned.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends widgetSelected to a radio that loses selection as well, so the flag is
				// written only for the newly selected button; validate() runs in either case.
				if (selfProvisioned.getSelection()) {
					guestInstall.setSelection(false);
					VmRuntimeUtil.setGuestInstall(runtime, false);
					updateButtons();
				}
				validate();
			}
		});
		
		guestInstall = new Button(this, SWT.RADIO);
		guestInstall.setText("Existing Installation in Guest");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		guestInstall.setLayoutData(data);
		guestInstall.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (guestInstall.getSelection()) {
					selfProvisioned.setSelection(false);
					VmRuntimeUtil.setGuestInstall(runtime, true);
					updateButtons();
				}
				validate();
			}
		});

		installDir = new Text(this, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		installDir.setLayoutData(data);
		installDir.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each edit replaces the working copy's location with a Path built from the raw
				// text, including partial paths typed so far.
				runtimeWC.setLocation(new Path(installDir.getText()));
				validate();
			}
		});
		
		browse = SWTUtil.createButton(this, "Browse...");
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				// The dialog opens at the current field text. Cancel returns null and leaves the
				// field as it was; a chosen directory goes through the field's modify listener
				// into the working copy.
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setMessage("Select Server Installation Directory");
				dialog.setFilterPath(installDir.getText());
				String selectedDirectory = dialog.open();
				if (selectedDirectory != null)
					installDir.setText(selectedDirectory);
			}
		});
		
		// Because runtime is still null here, init() returns at its guard before touching the VM
		// option widgets, which are created only further down.
		init();
		// With no runtime this sets an empty error message, so the wizard shows no text until a
		// model is bound.
		validate();
		
		createVMOptionsGroup(this, 2);
		
		// Add text and validate button
		Label validateLabel = new Label(this, SWT.NONE);
		validateLabel.setText("Validate settings before closing the dialog. This will launch the configured VMware image\n" +
				"and validate the username and password as well as the configured JDK path. This procedure\n" +
				"can be long running.");
		data = new GridData(GridData.FILL_HORIZONTAL);
		validateLabel.setLayoutData(data);
		Button validateButton = SWTUtil.createButton(this, "Validate");
		validateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				validateVixConfiguration();
			}
		});
		

		// Applies the dialog font to every widget built above, so it must follow the creation of
		// all children.
		Dialog.applyDialogFont(this);
		
		name.forceFocus();
	}
	
	/**
	 * The JDK path is a path on the guest; validateVixConfiguration checks that it exists there.
	 */
	protected void createJdkPathGroup(Composite parent, int colSpan) {
		
		Composite comp = createComposite(parent, colSpan, 2, 0, 0, GridData.FILL_HORIZONTAL);
		Label jdkPathLabel = new Label(comp, SWT.NONE);
		jdkPathLabel.setText("Java Virtual Machine Installation Path");
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		jdkPathLabel.setLayoutData(gd);

		jdkPath = new Text(comp, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		jdkPath.setLayoutData(gd);
		jdkPath.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				VmRuntimeUtil.setVmJdk(runtime, jdkPath.getText());
				validate();
			}
		});		
	}
	
	protected void createLaunchScriptGroup(Composite parent, int colSpan) {
		// A single column stacks each script label above its text area.
		Composite comp = createComposite(parent, colSpan, 1, 0, 0, GridData.FILL_HORIZONTAL);
		
		Label prelaunchScriptLabel = new Label(comp, SWT.NONE);
		prelaunchScriptLabel.setText("Pre-launch script");
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		prelaunchScriptLabel.setLayoutData(gd);
		
		prelaunchScriptText = new Text(comp, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.heightHint = SCRIPT_TEXT_AREA_HEIGHT_HINT;
		prelaunchScriptText.setLayoutData(gd);
		prelaunchScriptText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every edit replaces the stored pre-launch script with the full text of the
				// field.
				VmRuntimeUtil.setVmPreScript(runtime,
						prelaunchScriptText.getText());
				validate();
			}
		});
		
		Label postlaunchScriptLabel = new Label(comp, SWT.NONE);
		postlaunchScriptLabel.setText("Post-launch script");
		gd = new GridData();
		gd.horizontalSpan = 1;
		postlaunchScriptLabel.setLayoutData(gd);
		
		postlaunchScriptText = new Text(comp, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.heightHint = SCRIPT_TEXT_AREA_HEIGHT_HINT;
		postlaunchScriptText.setLayoutData(gd);
		postlaunchScriptText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				VmRuntimeUtil.setVmPostScript(runtime,
						postlaunchScriptText.getText());
				validate();
			}
		});

	}
	
	/**
	 * Two-column layout: the label spans both columns, and the table sits in the first column with
	 * the button stack to its right.
	 */
	protected void createSharedFoldersGroup(Composite parent, int colSpan) {
		Composite comp = createComposite(parent, colSpan, 2, 0, 0, GridData.FILL_HORIZONTAL);

		Label sharedFoldersLabel = new Label(comp, SWT.NONE);
		sharedFoldersLabel.setText("Shared folders");
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		sharedFoldersLabel.setLayoutData(gd);
		
		sharedFoldersTable = new Table(comp, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);

		sharedFoldersTable.setHeaderVisible(true);
		sharedFoldersTable.setLinesVisible(true);

		TableColumn col1 = new TableColumn(sharedFoldersTable, SWT.LEFT);
		col1.setText("Name");
		col1.setWidth(NAME_TABLE_COLUMN_WIDTH);

		TableColumn col2 = new TableColumn(sharedFoldersTable, SWT.LEFT);
		col2.setText("Host path");
		col2.setWidth(HOST_PATH_TABLE_COLUMN_WIDTH);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		// The visible height holds SHARED_FOLDER_TABLE_ROWS rows plus one pixel; with a 20 pixel
		// item height that is 20 * 4 + 1 = 81 pixels.
		gd.heightHint = sharedFoldersTable.getItemHeight() * SHARED_FOLDER_TABLE_ROWS + 1;
		sharedFoldersTable.setLayoutData(gd);

		// Add, Edit and Remove buttons:
		Composite buttonComp = createComposite(comp, colSpan, 1, 0, 0, GridData.END);
		// Add and Edit delegate to overridable handlers; Remove deletes the selected rows.
		Button addButton = SWTFactory.createPushButton(buttonComp, "Add", null);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				handleAddSharedFolderButtonSelected();
			}
		});
		Button editButton = SWTFactory.createPushButton(buttonComp, "Edit", null);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				handleEditSharedFolderButtonSelected();
			}
		});
		Button removeButton = SWTFactory.createPushButton(buttonComp, "Remove", null);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				handleRemoveSharedFolderButtonSelected();
			}
		});
	}
	
	/**
	 * Three columns hold the enable checkbox, the snapshot list and the Refresh button in one row,
	 * under a label spanning all three. The list and the button start disabled until the box is
	 * ticked or init() finds a saved snapshot.
	 */
	protected void createSnapshotGroup(Composite parent, int colSpan) {
		Composite snapshotComp = new Composite(parent, SWT.NONE);
		GridLayout snapshotLayout = new GridLayout();
		snapshotLayout.numColumns = 3;
		snapshotLayout.marginHeight = 0;
		snapshotLayout.marginWidth = 0;
		snapshotComp.setLayout(snapshotLayout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = colSpan;
		snapshotComp.setLayoutData(gd);
		
		startFromSnapshotLabel = new Label(snapshotComp, SWT.NONE);
		startFromSnapshotLabel.setText("Revert to snapshot");
		gd = new GridData();
		gd.horizontalSpan = 3;
		startFromSnapshotLabel.setLayoutData(gd);
		
		startFromSnapshotCheckbox = new Button(snapshotComp, SWT.CHECK);
		gd = new GridData();
		gd.horizontalSpan = 1;
		startFromSnapshotCheckbox.setLayoutData(gd);
		startFromSnapshotCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				handleStartFromSnapshotCheckboxSelected();
			}
		});

		// Read-only, so only names from a refresh or the single saved name loaded by init() can be
		// chosen.
		startFromSnapshotCombo = new Combo(snapshotComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		startFromSnapshotCombo.setLayoutData(gd);
		startFromSnapshotCombo.setEnabled(false);
		startFromSnapshotCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Only a user pick reaches this listener; the new name is saved at once as the
				// runtime's snapshot.
				currentlySelectedSnapshotName = startFromSnapshotCombo.getText();
				VmRuntimeUtil.setVmSnapshot(runtime, currentlySelectedSnapshotName);
			}
		});
		
		refreshSnapshotsButton = SWTFactory.createPushButton(snapshotComp, "Refresh", null);
		refreshSnapshotsButton.setEnabled(false);
		refreshSnapshotsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				handleRefreshSnapshotsButtonSelected();
			}
		});
		
	}
	
	
	/**
	 * Wraps the option tabs in a titled group that fills both directions and spans colspan columns
	 * of the parent.
	 */
	protected void createVMOptionsGroup(Composite parent, int colspan) {
		// Create the VMware options group holding the tab folder
		Group vmwareGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		vmwareGroup.setText("Virtual Machine Options");
		GridLayout tabHolderLayout = new GridLayout();
		tabHolderLayout.marginHeight = 5;
		tabHolderLayout.marginWidth = 5;
		tabHolderLayout.numColumns = 1;
		vmwareGroup.setLayout(tabHolderLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = colspan;
		vmwareGroup.setLayoutData(gd);
		
		TabFolder tabFolder = new TabFolder(vmwareGroup, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		tabFolder.setLayoutData(gd);

		createVMOptionsTabs(tabFolder);
		
		// Shows the first tab, the Main tab, when the dialog opens.
		tabFolder.setSelection(0);
	}
	
	/**
	 * Builds three tabs, each a one-column page made with createComposite. Every page must be set
	 * as its TabItem's control, or the tab appears empty.
	 */
	protected void createVMOptionsTabs(TabFolder tabFolder) {
		/*
		 * Main tab: vmx path, login, JDK path and snapshot.
		 */
		Composite mainComp = createComposite(tabFolder, 1, 1, 5, 10, GridData.FILL_HORIZONTAL);
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("Main");
		createVmxPathGroup(mainComp, 1);
		createJdkPathGroup(mainComp, 1);
		createSnapshotGroup(mainComp, 1);
		tabItem.setControl(mainComp);
		
		/*
		 * Shared folders tab.
		 */
		Composite sharedFoldersComp = createComposite(tabFolder, 1, 1, 5, 10, GridData.FILL_HORIZONTAL);
		tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("Shared Folder");
		createSharedFoldersGroup(sharedFoldersComp, 1);
		tabItem.setControl(sharedFoldersComp);
		
		Composite launchScriptComp = createComposite(tabFolder, 1, 1, 5, 10, GridData.FILL_HORIZONTAL);
		tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("Script");
		createLaunchScriptGroup(launchScriptComp, 1);
		tabItem.setControl(launchScriptComp);
		
	}
	
	/**
	 * Adds two composites to parent: the .vmx path row with its Browse button, and beneath it the
	 * username and password fields.
	 */
	protected void createVmxPathGroup(Composite parent, int colSpan) {
		Composite vmxPathComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		vmxPathComp.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = colSpan;
		vmxPathComp.setLayoutData(gd);
		
		Label vmxPathLabel = new Label(vmxPathComp, SWT.NONE);
		vmxPathLabel.setText("Virtual Machine Path (.vmx)");
		gd = new GridData();
		gd.horizontalSpan = 2;
		vmxPathLabel.setLayoutData(gd);
		
		// Editable drop-down, so a typed path is accepted; its modify listener stores every
		// change.
		vmxPathCombo = new Combo(vmxPathComp, SWT.DROP_DOWN);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		vmxPathCombo.setLayoutData(gd);
		vmxPathCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
			}
		});
		vmxPathCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				VmRuntimeUtil.setVmImagePath(runtime, vmxPathCombo.getText());
				validate();
			}
		});

		Button button = SWTFactory.createPushButton(vmxPathComp, "Browse...", null);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// If a file was chosen, the text change already stored it through the modify
				// listener; after Cancel this call writes the unchanged value again.
				handleVmxPathBrowseButtonSelected();
				VmRuntimeUtil.setVmImagePath(runtime, vmxPathCombo.getText());
				validate();
			}
		});
		
		// Username and password
		Composite loginComp = new Composite(parent, SWT.NONE);
		// With two columns, the two labels fill the first row and the two text fields the second,
		// so each label sits above its field.
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		loginComp.setLayout(layout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = colSpan;
		loginComp.setLayoutData(gd);
		Label userNameLabel = new Label(loginComp, SWT.NONE);
		userNameLabel.setText("Username");
		Label passwordLabel = new Label(loginComp, SWT.NONE);
		passwordLabel.setText("Password");
		userNameText = new Text(loginComp, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		userNameText.setLayoutData(gd);
		userNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				VmRuntimeUtil
						.setVmUsername(runtime, userNameText.getText());
				validate();
			}
		});
		// Masked input; every change is still saved in the runtime through VmRuntimeUtil.
		passwordText = new Text(loginComp, SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		passwordText.setLayoutData(gd);
		passwordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				VmRuntimeUtil.setVmPassword(runtime, passwordText.getText());
				validate();
			}
		});
	}
	
	/**
	 * Returns a VixVM already connected to the VM at the current .vmx path with the current login,
	 * or null when the path is empty or connecting throws a CoreException. The caller owns the
	 * connection and must disconnect it.
	 */
	protected VixVM getVixApi() {
		String vmxPath = vmxPathCombo.getText();
		if (vmxPath.length() > 0) {
			// The string passed in is this UI plug-in's identifier.
			VixVM vixVm = new VixVM("com.velrerix.sts.server.commons.vmware.ui");
			try {
				vixVm.connectToVM(new NullProgressMonitor(), vmxPath, userNameText.getText(), passwordText.getText());
				return vixVm;
			}
			catch (CoreException e) {	
			}
		} 
		return null;
	}
	
	protected void handleAddSharedFolderButtonSelected() {
	}
	
	protected void handleEditSharedFolderButtonSelected() {
		
	}

	/**
	 * Reloads the names from the VM and then enables the list, even if none were found.
	 */
	protected void handleRefreshSnapshotsButtonSelected() {
		updateStartFromSnapshotPulldown();
		startFromSnapshotCombo.setEnabled(true);
	}

	/**
	 * Deletes every selected row at once, since the table allows multiple selection.
	 */
	protected void handleRemoveSharedFolderButtonSelected() {
		sharedFoldersTable.remove(sharedFoldersTable.getSelectionIndices());
	}
	
	/**
	 * Ticking enables Refresh and loads the names right away. Unticking empties and disables the
	 * list and stores an empty snapshot name.
	 */
	protected void handleStartFromSnapshotCheckboxSelected() {
		if (startFromSnapshotCheckbox.getSelection()) {
			refreshSnapshotsButton.setEnabled(true);
			handleRefreshSnapshotsButtonSelected();
		}
		else {
			startFromSnapshotCombo.setEnabled(false);
			startFromSnapshotCombo.removeAll();
			refreshSnapshotsButton.setEnabled(false);
			// An empty name means no snapshot; init() tests its length to decide whether the box
			// starts ticked.
			VmRuntimeUtil.setVmSnapshot(runtime, "");
		}
	}
	
	/**
	 * Restricts the chooser to .vmx files. Cancel returns null and leaves the combo unchanged.
	 */
	protected void handleVmxPathBrowseButtonSelected() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.vmx" });
		String vmxFilePath = dialog.open();
		if (vmxFilePath != null) {
			vmxPathCombo.setText(vmxFilePath);
		}
	}
	
	/**
	 * Copies the bound model into the widgets. Each setText fires that widget's modify listener,
	 * which writes the same value back and calls validate().
	 */
	protected void init() {
		// Skips the work until both the widgets and a model exist, which makes the call made
		// during construction harmless.
		if (name == null || runtime == null)
			return;

		if (runtimeWC.getName() != null)
			name.setText(runtimeWC.getName());
		else
			name.setText("");

		if (runtimeWC.getLocation() != null)
			installDir.setText(runtimeWC.getLocation().toOSString());
		else
			installDir.setText("");

		final boolean isGuestInstall = VmRuntimeUtil.isGuestInstall(runtime);
		guestInstall.setSelection(isGuestInstall);
		selfProvisioned.setSelection(!isGuestInstall);
		// A working copy without an original is a runtime still being created; only then can the
		// install mode be changed.
		boolean isNew = runtimeWC.getOriginal() == null;
		guestInstall.setEnabled(isNew);
		selfProvisioned.setEnabled(isNew);
		
		// add VMware options
		vmxPathCombo.setText(VmRuntimeUtil.getVmImagePath(runtime));
		userNameText.setText(VmRuntimeUtil.getVmUsername(runtime));
		passwordText.setText(VmRuntimeUtil.getVmPassword(runtime));
		// The read-only combo shows only its own items, so a saved snapshot is listed and its box
		// ticked.
		String snapshot = VmRuntimeUtil.getVmSnapshot(runtime);
		if (snapshot.length() > 0) {
			startFromSnapshotCombo.setItems(new String[] { snapshot });
			startFromSnapshotCheckbox.setSelection(true);
			startFromSnapshotCombo.setEnabled(true);
			refreshSnapshotsButton.setEnabled(true);
		}
		// With an empty saved name the combo has no items and nothing is shown selected.
		startFromSnapshotCombo.setText(snapshot);
		prelaunchScriptText.setText(VmRuntimeUtil.getVmPreScript(runtime));
		postlaunchScriptText.setText(VmRuntimeUtil.getVmPostScript(runtime));
		jdkPath.setText(VmRuntimeUtil.getVmJdk(runtime));
		
		// Brings the Browse button in line with the install mode that was just loaded.
		updateButtons();
	}

	/**
	 * Binds a runtime, or unbinds it when null, then reloads all widgets and revalidates. This
	 * must be called before any listener runs, since the listeners use the model without null
	 * checks.
	 */
	public void setRuntime(IRuntimeWorkingCopy newRuntime) {
		// hook up the model objects
		if (newRuntime == null) {
			runtimeWC = null;
			runtime = null;
		} else {
			runtimeWC = newRuntime;
			// Loading the RuntimeDelegate adapter yields the delegate, which is cast to IVmRuntime
			// to reach the VM settings.
			runtime = (IVmRuntime) newRuntime.loadAdapter(RuntimeDelegate.class,
					null);
		}

		if (runtimeWC == null && install != null) {
			install.setEnabled(false);
			installLabel.setText("");
		}

		init();
		validate();
	}

	/**
	 * The host-side directory chooser is useless for a path inside the guest, so it is disabled in
	 * guest install mode.
	 */
	private void updateButtons() {
		browse.setEnabled(!VmRuntimeUtil.isGuestInstall(runtime));
	}
	
	/**
	 * Rebuilds the snapshot list from a live connection. If the connection fails, or the name
	 * query throws, the list stays empty and the stored snapshot is not changed.
	 */
	protected void updateStartFromSnapshotPulldown() {
		startFromSnapshotCombo.removeAll();
		List<String> snapshotNames = new ArrayList<String>();
		VixVM vixApi = getVixApi();
		if (vixApi != null) {
			try {
				snapshotNames.addAll(vixApi.getSnapshotNames());
			}
			catch (CoreException e) {				
			}
			finally {
				// The connection from getVixApi is closed whether or not the name query succeeded.
				vixApi.disconnectFromCurrentVM();
			}
		}
		for (String snapshotName : snapshotNames) {
			startFromSnapshotCombo.add(snapshotName);
		}	
		// Selecting programmatically fires no selection event, so currentlySelectedSnapshotName
		// keeps its old value until the user picks an entry; the runtime gets the shown snapshot.
		if (snapshotNames.size() > 0) {
			// With names present, the first one is selected and stored; for example, names [base,
			// clean] select and save base.
			startFromSnapshotCombo.select(0);
			VmRuntimeUtil.setVmSnapshot(runtime, startFromSnapshotCombo.getText());
		}
	}
	
	/**
	 * Maps the working copy's status to the wizard message: a WARNING severity shows as a warning,
	 * any other non-OK status as an error, and a null or OK status clears the message. Without a
	 * runtime it returns early and leaves the wizard un-updated.
	 */
	protected void validate() {
		
		// clear out any previous messages
		if (runtime == null) {
			wizard.setMessage("", IMessageProvider.ERROR);
			return;
		}

		IStatus status = runtimeWC.validate(null);
		if (status != null && !status.isOK()) {
			if (status.getSeverity() == IStatus.WARNING)
				wizard.setMessage(status.getMessage(),
						IMessageProvider.WARNING);
			else
				wizard.setMessage(status.getMessage(), IMessageProvider.ERROR);
		} else
			wizard.setMessage(null, IMessageProvider.NONE);
		
		wizard.update();
	}
	
	/**
	 * Connects to the VM with the entered settings and checks, in order, the JDK path, the guest
	 * install directory and the chosen snapshot. Each failure sets its own error message, so the
	 * last failing check's message is the one left shown, and the success message appears only
	 * when no check failed.
	 */
	protected void validateVixConfiguration() {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				// A fresh connection is made for each run, using the monitor passed to the job,
				// and it is closed in the finally block.
				VixVM vm = new VixVM("com.velrerix.sts.server.commons.vmware.ui");
				try {	
					boolean error = false;
					vm.connectToVM(monitor, vmxPathCombo.getText(), userNameText.getText(), passwordText.getText());
					String javaHome = vm.readVariable(monitor, "JAVA_HOME");
					// The JDK check fails only when the given path is missing on the guest and
					// JAVA_HOME is also null or empty, so either one is enough to pass.
					if (!vm.doesFileExistOnGuest(monitor, jdkPath.getText()) && (javaHome == null || "".equals(javaHome))) {
						wizard.setMessage("Cannot find java executable at given path", IMessageProvider.ERROR);
						error = true;
					}
					// The install directory is looked up on the guest only in guest install mode;
					// a local install is not checked here.
					if (VmRuntimeUtil.isGuestInstall(runtime) && !vm.doesFileExistOnGuest(monitor, installDir.getText())) {
						wizard.setMessage("Cannot find dm Server installation at given path", IMessageProvider.ERROR);
						error = true;
					}
					// The snapshot is checked only when the box is ticked and a name is shown, by
					// an exact, case-sensitive match against the VM's current snapshot names.
					if (startFromSnapshotCheckbox.getSelection()) {
						if (startFromSnapshotCombo.getText() != null && !"".equals(startFromSnapshotCombo.getText())) {
							List<String> snapshots = vm.getSnapshotNames();
							boolean found = false;
							for (String snapshot : snapshots) {
								if (startFromSnapshotCombo.getText().equals(snapshot)) {
									found = true;
									break;
								}
							}
							if (!found) {
								wizard.setMessage("Snapshot name not found", IMessageProvider.ERROR);
								error = true;
							}
						}
					}
					if (!error) {
						wizard.setMessage("VMware configuration successfully validated", IMessageProvider.INFORMATION);
					}
				}
				catch (CoreException e) {
					// Connection or guest query failures surface as the exception's message in an
					// error.
					wizard.setMessage(e.getMessage(), IMessageProvider.ERROR);
				}
				finally {
					vm.disconnectFromCurrentVM();
				}
			}
		};
		try {
			// Arguments are fork=false and cancelable=true. An unexpected exception from the run is
			// shown as the wizard message, which is the only feedback.
			wizard.run(false, true, runnable);
		}
		catch (InterruptedException e) {			
		}
		catch (InvocationTargetException e) {
			wizard.setMessage(e.getCause().toString(), IMessageProvider.ERROR);
		}	
	}
}
