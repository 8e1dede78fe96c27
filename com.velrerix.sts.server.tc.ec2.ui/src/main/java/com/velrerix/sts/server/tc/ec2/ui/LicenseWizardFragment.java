/*
 * Stores the license text from Activator in the wizard's shared task model under the "license"
 * key, then adds a TcServer20WizardFragment and a com.amazonaws.eclipse.wtp WizardFragment as
 * child fragments.
 */
package com.velrerix.sts.server.tc.ec2.ui;

import com.velrerix.sts.internal.server.tc.ui.TcServer20WizardFragment;

import java.util.List;

import org.eclipse.wst.server.ui.wizard.WizardFragment;

@SuppressWarnings("restriction")
public class LicenseWizardFragment extends TcServerLicenseRuntimeWizardFragment {

	@Override
	protected void createChildFragments(List<WizardFragment> list) {
		// Without a task model, the license text is not stored, but both child fragments are still
		// added.
		if (getTaskModel() != null) {
			getTaskModel().putObject("license",
					Activator.getDefault().getLicenseText());
		}
		list.add(new TcServer20WizardFragment());

		list.add(new com.amazonaws.eclipse.wtp.WizardFragment());
	}

}
