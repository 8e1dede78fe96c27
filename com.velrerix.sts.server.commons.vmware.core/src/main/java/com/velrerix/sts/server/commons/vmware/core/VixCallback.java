/*
 * Wraps one VixVM connection and runs operations on it through execute, which retries a failed
 * operation with a two-second pause between tries. connect must run first, because execute and
 * getOsFamily both use the VixVM that it creates. disconnect clears that VixVM.
 */
package com.velrerix.sts.server.commons.vmware.core;

import com.velrerix.sts.internal.server.commons.vmware.core.IVmCommonsCore;
import com.vmware.vixapi.VixVM;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class provides a VIX callback implementation that retries VIX commands several times.
 * 
 */
public class VixCallback {

	private static final int RETRY_COUNT = 5;

	/**
	 * This class is a closure allowing the VIX command to be retried.
	 */
	public interface VixVmTemplate {

		void doInVixVM(VixVM vix) throws CoreException;
	}

	private VixVM vixVM;

	public void connect(final IProgressMonitor monitor, final String path, final String username, final String password)
			throws CoreException {
		vixVM = new VixVM(IVmCommonsCore.PLUGIN_ID);
		execute(new VixVmTemplate() {

			public void doInVixVM(VixVM vix) throws CoreException {
				// Calls the field rather than the vix argument, but both are the same object
				// because execute passes vixVM.
				vixVM.connectToVM(monitor, path, username, password);
			}
		});
	}

	public void disconnect() {
		if (vixVM != null) {
			vixVM.disconnectFromCurrentVM();
		}
		vixVM = null;
	}

	public void execute(VixVmTemplate template) throws CoreException {
		int retries = 0;
		CoreException ex = null;
		// Makes five tries in all. After the fifth failure the loop ends and the last
		// CoreException is rethrown. An interrupted sleep does not stop the retries.
		while (retries < RETRY_COUNT) {
			try {
				template.doInVixVM(vixVM);
				return;
			}
			catch (CoreException e) {
				retries++;
				ex = e;
				try {
					Thread.sleep(2000);
				}
				catch (InterruptedException e1) {
					// ignore and retry
				}
			}
		}
		if (ex != null) {
			throw ex;
		}
	}

	public String getOsFamily() {
		return vixVM.getOsFamily();
	}

}
