/*
 * A toolbar action that either opens a credentials dialog and passes the entered host, user name,
 * password, organization and workspace to the library view's login, or calls the view's logout,
 * depending on its login flag. setLogin flips that flag and the action's label. The dialog loads
 * remembered hosts from the secure preferences store into a combo and fills the fields from the
 * chosen host's saved credential. One shared modify listener keeps its model fields in step with
 * the widgets. On OK with the save checkbox ticked, it moves the host to the front of the history
 * and rewrites the whole history as one string; the toolbar manager is refreshed after either
 * branch of run.
 */
package com.velrerix.sts.vmware.ui;

import com.velrerix.sts.vmware.core.LabManagerLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginLogoutAction extends Action {
	/**
	 * True when run should show the login dialog; false makes run log out instead. Only the
	 * constructor and setLogin change it.
	 */
	private boolean login;
	private final IToolBarManager mgr;
	private final LibraryView view;
	
	/**
	 * Plain plugin preference store, used here only for the save-checkbox setting; the credentials
	 * themselves go to the secure store.
	 */
	private static IPreferenceStore getPreferenceStore() {
		return VmwareUiPlugin.getDefault().getPreferenceStore();
	}
	
	/**
	 * One saved host's fields; any of them can be null when read back from a history entry that
	 * lacked that part.
	 */
	private class Credential {
		private final String username;
		private final String password;
		private final String organization;
		private final String workspace;
		public Credential(String username, String password, String organization, String workspace) {
			this.username = username;
			this.password = password;
			this.organization = organization;
			this.workspace = workspace;
		}
	}
	
	private class LoginDialog extends TitleAreaDialog {
		private static final String HOST_HISTORY_PREFERENCE = "LAB_MANAGER_HOST_HISTORY";
		// preference to save credential or not
		protected static final String SAVE_CREDENTIAL_PREFERENCE = "LAB_MANAGER_SAVE_CREDENTIAL";
		/**
		 * Ends the host, user name and password fields of each history entry, and entries are
		 * simply concatenated, e.g. host h, user u, password p, organization o gives
		 * "h!!!u!!!p??o<o>o??!!!".
		 */
		private static final String SEPARATOR = "!!!";
		/**
		 * Organization and workspace are wrapped in these markers and appended right after the
		 * password, inside the same field, each only when it is non-null.
		 */
		private static final String ORGANIZATION_START = "??o<";
		private static final String ORGANIZATION_END = ">o??";
		
		private static final String WORKSPACE_START = "??w<";
		private static final String WORKSPACE_END = ">w??";
		private Text nameText;
		private Text passwordText;
		private Text organizationText;
		private Text workspaceText;
		
		private Combo hostCombo;

		// model
		private String password;
		private String userName;
		private String organization;
		private String workspace;
		private String host;
		/**
		 * Saved credentials keyed by host, filled by readHostHistory and updated on OK; hosts
		 * holds the same keys in display and save order, most recent first.
		 */
		private Map<String, Credential> hostToCredential;
		private List<String> hosts;
		private Button saveButton;

		protected LoginDialog(Shell parentShell) {
			super(parentShell);
		}

		/**
		 * Save happens before the dialog closes, while the model fields still hold the last values
		 * copied from the widgets; the write passes true so the secure store encrypts the value.
		 */
		@Override
		protected void buttonPressed(int buttonId) {
			if (buttonId == IDialogConstants.OK_ID) {
				if (saveButton.getSelection()) {
					// Removing first keeps the host from appearing twice once it is reinserted at
					// index 0.
					if (hostToCredential.containsKey(host)) {
						hosts.remove(host);
						hostToCredential.remove(host);
					}
					hostToCredential.put(host, new Credential(userName, password, organization, workspace));
					hosts.add(0, host);
					
					StringBuilder builder = new StringBuilder();
					// Every listed host has a map entry, because readHostHistory and the put above
					// both add to list and map together.
					for (int i = 0; i < hosts.size(); i++) {
						Credential credential = hostToCredential.get(hosts.get(i));
						builder.append(hosts.get(i));
						builder.append(SEPARATOR);
						builder.append(credential.username);
						builder.append(SEPARATOR);
						builder.append(credential.password);
						// A null organization or workspace writes no marker pair, while an empty
						// string from a cleared field writes an empty pair.
						if (credential.organization != null) {
							builder.append(ORGANIZATION_START);
							builder.append(credential.organization);
							builder.append(ORGANIZATION_END);
						}
						if (credential.workspace != null) {
							builder.append(WORKSPACE_START);
							builder.append(credential.workspace);
							builder.append(WORKSPACE_END);
						}
						builder.append(SEPARATOR);
					}
					try {
						SecurePreferencesFactory.getDefault().put(HOST_HISTORY_PREFERENCE, builder.toString(), true);
					} catch (StorageException e) {
						// A storage failure only reports the error; the login itself still
						// proceeds because the button handling below runs anyway.
						MessageDialog.openError(getShell(), "Save Credentials Failure", "Fail to save credentials due to storage exception. Please check secure preference store is set up correctly.");
					}
				}
			}
			// Runs for every button, so OK and Cancel both close the dialog after the optional
			// save.
			super.buttonPressed(buttonId);
		}
		
		/**
		 * Runs after createDialogArea, where setCredential may already have filled the fields; the
		 * OK button did not exist then, so the listener could not set its state.
		 */
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			// OK starts as the key listeners would set it: enabled only with a host, user name and password
			getButton(IDialogConstants.OK_ID).setEnabled(host != null && host.length() > 0 && userName != null && userName.length() > 0
					&& password != null && password.length() > 0);
		}

		/**
		 * Builds a two-column grid of label and field rows plus a save checkbox spanning both
		 * columns, and only once every widget exists loads the history and preselects the most
		 * recent host.
		 */
		protected Control createDialogArea(Composite parent) {
			setTitleImage(VmwareUiPlugin.getImage("full/wizban/banner-repository.gif"));
			setTitle("Lab Manager Credentials");
			setMessage("Enter credentials to connect to Lab Manager");
			
			Composite loginComposite = new Composite(parent, SWT.NULL);
			GridData compositeData = new GridData(SWT.FILL, SWT.FILL, true, true);
			compositeData.widthHint=300;
			loginComposite.setLayoutData(compositeData);
			GridLayout layout = new GridLayout(2, false);
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
			layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
			layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
			layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
			loginComposite.setLayout(layout);

			Label hostLabel = new Label(loginComposite, SWT.NULL);
			hostLabel.setText("Host:");
			GridData hostLabelData = new GridData(SWT.FILL,SWT.CENTER,false,false);
			hostLabel.setLayoutData(hostLabelData);

			hostCombo = new Combo(loginComposite, SWT.BORDER);
			GridData hostComboData = new GridData(SWT.FILL,SWT.FILL,true,false);
			hostCombo.setLayoutData(hostComboData);

			Label nameLabel = new Label(loginComposite, SWT.NULL);
			nameLabel.setText("Username:");
			nameLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
			
			nameText = new Text(loginComposite, SWT.BORDER);
			nameText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));

			Label passwordLabel = new Label(loginComposite, SWT.NULL);
			passwordLabel.setText("Password:");
			passwordLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
			
			passwordText = new Text(loginComposite, SWT.BORDER | SWT.PASSWORD);
			passwordText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
			
			Label organizationLabel = new Label(loginComposite, SWT.NULL);
			organizationLabel.setText("Organization:");
			organizationLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
			
			organizationText = new Text(loginComposite, SWT.BORDER);
			organizationText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
			
			Label workspaceLabel = new Label(loginComposite, SWT.NULL);
			workspaceLabel.setText("Workspace:");
			workspaceLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
			
			workspaceText = new Text(loginComposite, SWT.BORDER);
			workspaceText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
			
			// Attached before the history is loaded, so the setText calls in setCredential fire it
			// while the OK button is still null.
			setUpKeyListeners();

			saveButton = new Button(loginComposite, SWT.CHECK);
			saveButton.setText("Save credentials");
			// The checkbox state persists across dialogs through the plain preference store and is
			// written on every toggle.
			saveButton.setSelection(getPreferenceStore().getBoolean(SAVE_CREDENTIAL_PREFERENCE));
			GridData saveData = new GridData(SWT.FILL, SWT.FILL, true, false);
			saveData.verticalIndent = 10;
			saveData.horizontalSpan = 2;
			saveButton.setLayoutData(saveData);
			saveButton.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					getPreferenceStore().setValue(SAVE_CREDENTIAL_PREFERENCE, saveButton.getSelection());
				}
			});
			
			// With an empty history nothing is selected and all fields stay blank.
			readHostHistory();
			hostCombo.setItems(hosts.toArray(new String[hosts.size()]));
			if (hosts.size() > 0) {
				hostCombo.select(0);
				setCredential(0);
			}
			// Picking a history entry overwrites all four text fields with that host's saved
			// values.
			hostCombo.addSelectionListener(new SelectionAdapter(){

				@Override
				public void widgetSelected(SelectionEvent e) {
					int index = hostCombo.getSelectionIndex();
					setCredential(index);
				}
			});
			
			// set title for dialog
			getShell().setText("Login");			
			return loginComposite;
		}
		
		/**
		 * run reads these after open returns, so the values come from the model fields kept by the
		 * listener and setCredential, not from the widgets.
		 */
		private String getHost() {
			return host;
		}
		
		public String getOrganization() {
			return organization;
		}

		private String getPassword() {
			return password;
		}

		private String getUserName() {
			return userName;
		}

		public String getWorkspace() {
			return workspace;
		}
		
		/**
		 * Parses the stored history back into hosts and hostToCredential, consuming the string
		 * from the front one entry at a time. Tracing "h!!!u!!!p??o<o>o??!!!" gives host h, user
		 * u, field "p??o<o>o??", which the marker step splits into password p and organization o,
		 * with workspace null. A missing preference yields the empty default and an empty list.
		 */
		private void readHostHistory() {
			ISecurePreferences securePreferences = SecurePreferencesFactory.getDefault();
			hosts = new ArrayList<String>();
			hostToCredential = new HashMap<String, Credential>();
			try {
				String hostMapString = securePreferences.get(HOST_HISTORY_PREFERENCE, "");
				if (hostMapString == null)
					return;
				while (hostMapString.length() > 0) {
					int pos = hostMapString.indexOf(SEPARATOR);
					// A leftover with no separator is dropped and parsing stops.
					if (pos < 0) return;
					String h = hostMapString.substring(0, pos);
					hosts.add(h);
					hostMapString = hostMapString.substring(pos + SEPARATOR.length());
					pos = hostMapString.indexOf(SEPARATOR);
					String u = null;
					String p = null;
					String o = null;
					String w = null;
					// If the user name or password separator is missing, that field stays null,
					// the entry is still stored, and the next pass stops on the unseparated
					// remainder.
					if (pos >= 0) {
						u = hostMapString.substring(0, pos);
						hostMapString = hostMapString.substring(pos + SEPARATOR.length());
						pos = hostMapString.indexOf(SEPARATOR);
					}
					if (pos >= 0) {
						p = hostMapString.substring(0, pos);
						hostMapString = hostMapString.substring(pos + SEPARATOR.length());
						pos = hostMapString.indexOf(SEPARATOR);
					}
					// The organization and workspace markers follow the password in its field.
					String markers = "";
					if (p != null) {
						// Split at the first organization marker, or at the workspace marker when
						// there is none, so the password keeps only the text before any marker.
						pos = p.indexOf(ORGANIZATION_START);
						if (pos < 0) {
							pos = p.indexOf(WORKSPACE_START);
						}
						if (pos >= 0) {
							markers = p.substring(pos);
							p = p.substring(0, pos);
						}
					}
					pos = markers.indexOf(ORGANIZATION_START);
					if (pos >= 0) {
						markers = markers.substring(pos + ORGANIZATION_START.length());
						pos = markers.indexOf(ORGANIZATION_END);
						if (pos >= 0) {
							o = markers.substring(0, pos);
							markers = markers.substring(pos + ORGANIZATION_END.length());
						}
					}
					// Workspace is searched in whatever marker text the organization step left.
					pos = markers.indexOf(WORKSPACE_START);
					if (pos >= 0) {
						markers = markers.substring(pos + WORKSPACE_START.length());
						pos = markers.indexOf(WORKSPACE_END);
						if (pos >= 0) {
							w = markers.substring(0, pos);
						}
					}
					hostToCredential.put(h, new Credential(u, p, o, w));
				}
			} catch (StorageException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Each setText fires the modify listener, which copies the widget text (empty strings for
		 * blanks) into the model; the assignments at the end then override that, so values absent
		 * from the history stay null.
		 */
		private void setCredential(int index) {
			host = hosts.get(index);
			hostCombo.setText(host);
			Credential credential = hostToCredential.get(host);
			String u = null;
			String p = null;
			String o = null;
			String w = null;
			if (credential != null) {
				u = credential.username;
				p = credential.password;
				o = credential.organization;
				w = credential.workspace;
			}
			updateTextField(u, nameText);
			updateTextField(p, passwordText);
			updateTextField(o, organizationText);
			updateTextField(w, workspaceText);
			userName = u;
			password = p;
			organization = o;
			workspace = w;
		}

		// If user name, password or host is empty, disable OK button
		private void setUpKeyListeners() {
			// Every input shares this listener and it copies all five fields on any change, so the
			// model matches the widgets whichever one was edited; organization and workspace do
			// not affect the OK state.
			ModifyListener listener = new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					password = passwordText.getText();
					userName = nameText.getText();
					host = hostCombo.getText();
					organization = organizationText.getText();
					workspace = workspaceText.getText();
					Button okButton = getButton(IDialogConstants.OK_ID);
					if (okButton != null) {
						if (password == null || password.length() == 0
								|| userName == null || userName.length() == 0
								|| host == null || host.length() == 0) {
							okButton.setEnabled(false);
						} else
							okButton.setEnabled(true);	
					}						
				}
			};
			nameText.addModifyListener(listener);
			passwordText.addModifyListener(listener);
			hostCombo.addModifyListener(listener);
			organizationText.addModifyListener(listener);
			workspaceText.addModifyListener(listener);
		}
		
		/**
		 * SWT Text rejects a null string, so null values are shown as an empty field.
		 */
		private void updateTextField(String value, Text text) {
			if (value != null)
				text.setText(value);
			else text.setText("");
		}
	}

	/**
	 * The label starts as Login whatever the flag says; showing Logout requires a call to
	 * setLogin.
	 */
	public LoginLogoutAction(IToolBarManager mgr, LibraryView view, boolean login) {
		super("Login");
		setToolTipText("Login");
		this.mgr = mgr;
		this.view = view;

		this.login = login;
	}


	/**
	 * With login set, the location is built from the dialog's model only when OK was pressed;
	 * Cancel does nothing. Otherwise the view logs out, and the toolbar is refreshed in every
	 * case.
	 */
	@Override
	public void run() {
		if (login) {
			LoginDialog dialog = new LoginDialog(view.getViewSite().getShell());
			int status = dialog.open();
			if (status == Dialog.OK) {
				view.login(new LabManagerLocation(dialog.getHost(),
						dialog.getUserName(), dialog.getPassword(),
						dialog.getOrganization(),
						dialog.getWorkspace()));
			}
		} else {
			view.logout();
		}
		mgr.update(true);
	}

	/**
	 * Switches mode and relabels the action, then refreshes the toolbar so the new text appears.
	 */
	public void setLogin(boolean login) {
		this.login = login;
		if (login) {
			this.setText("Login");
			this.setToolTipText("Login");
		} else {
			this.setText("Logout");
			this.setToolTipText("Logout");
		}
		mgr.update(true);
	}

	

}
