/*
 * Stand-in for the AWS toolkit's WTP support (not served by any registry): only the members that
 * the project calls. The clusters it runs are those of the EC2 stand-in, which contacts no machine.
 */
package com.amazonaws.eclipse.wtp;

/**
 * The AWS account step of a runtime wizard. The EC2 stand-in needs no account, so the step asks
 * for nothing and is always complete.
 */
public class WizardFragment extends org.eclipse.wst.server.ui.wizard.WizardFragment {
}
