/*
 * Stores and reads the VMware settings of a runtime as string attributes through IVmRuntime. Each
 * getter and setter pair uses one fixed key, and every getter returns "" when the attribute is
 * absent. The guest-install flag is written with Boolean.toString and read back with
 * Boolean.valueOf. getTempFolder gives each runtime a host temp folder that VmLaunch shares with
 * the guest.
 */
package com.velrerix.sts.server.commons.vmware.core;

import java.io.File;

import org.eclipse.wst.server.core.IRuntime;

public class VmRuntimeUtil {

	/**
	 * The folder in java.io.tmpdir is named after the runtime id, with spaces and parentheses
	 * replaced by underscores; for example "My Rt (1)" becomes "My_Rt__1_". It is created if
	 * missing, and the same id always gives the same folder.
	 */
	public static File getTempFolder(IRuntime runtime) {		
		String folderName = runtime.getId().replace(' ', '_').replace('(', '_').replace(')', '_');
		File stageFolder = new File(System.getProperty("java.io.tmpdir") + File.separator + folderName);
		if (!stageFolder.exists()) {
			stageFolder.mkdirs();
		}
		return stageFolder;
	}

	public static String getVmImagePath(IVmRuntime runtime) {
		// VmLaunch passes this, together with the username and password getters, to the VIX
		// connect call.
		return runtime.getVmAttribute("com.velrerix.sts.server.commons.vmware.core.vmxPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getVmJdk(IVmRuntime runtime) {
		return runtime.getVmAttribute("com.velrerix.sts.server.commons.vmware.core.jdk", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getVmPassword(IVmRuntime runtime) {
		return runtime.getVmAttribute("com.velrerix.sts.server.commons.vmware.core.password", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getVmPostScript(IVmRuntime runtime) {
		return runtime.getVmAttribute("com.velrerix.sts.server.commons.vmware.core.postScript", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getVmPreScript(IVmRuntime runtime) {
		return runtime.getVmAttribute("com.velrerix.sts.server.commons.vmware.core.preScript", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getVmSnapshot(IVmRuntime runtime) {
		return runtime.getVmAttribute("com.velrerix.sts.server.commons.vmware.core.snapshot", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getVmUsername(IVmRuntime runtime) {
		return runtime.getVmAttribute("com.velrerix.sts.server.commons.vmware.core.username", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Boolean.valueOf is true only for "true", ignoring case, so an absent attribute reads as
	 * false.
	 */
	public static boolean isGuestInstall(IVmRuntime runtime) {
		return Boolean.valueOf(runtime.getVmAttribute("com.velrerix.sts.server.commons.vmware.core.selfProvisioned", "")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes "true" or "false", which isGuestInstall reads back.
	 */
	public static void setGuestInstall(IVmRuntime runtime, boolean selfProvisioned) {
		runtime.setVmAttribute("com.velrerix.sts.server.commons.vmware.core.selfProvisioned", Boolean.toString(selfProvisioned)); //$NON-NLS-1$
	}
	
	public static void setVmImagePath(IVmRuntime runtime, String path) {
		runtime.setVmAttribute("com.velrerix.sts.server.commons.vmware.core.vmxPath", path); //$NON-NLS-1$
	}

	public static void setVmJdk(IVmRuntime runtime, String jdk) {
		runtime.setVmAttribute("com.velrerix.sts.server.commons.vmware.core.jdk", jdk); //$NON-NLS-1$
	}

	public static void setVmPassword(IVmRuntime runtime, String password) {
		runtime.setVmAttribute("com.velrerix.sts.server.commons.vmware.core.password", password); //$NON-NLS-1$
	}

	/**
	 * Stores the value under the postScript key, which getVmPostScript reads; setVmPreScript does
	 * the same for preScript.
	 */
	public static void setVmPostScript(IVmRuntime runtime, String snapshot) {
		runtime.setVmAttribute("com.velrerix.sts.server.commons.vmware.core.postScript", snapshot); //$NON-NLS-1$
	}

	public static void setVmPreScript(IVmRuntime runtime, String snapshot) {
		runtime.setVmAttribute("com.velrerix.sts.server.commons.vmware.core.preScript", snapshot); //$NON-NLS-1$
	}

	public static void setVmSnapshot(IVmRuntime runtime, String snapshot) {
		runtime.setVmAttribute("com.velrerix.sts.server.commons.vmware.core.snapshot", snapshot); //$NON-NLS-1$
	}

	public static void setVmUsername(IVmRuntime runtime, String username) {
		runtime.setVmAttribute("com.velrerix.sts.server.commons.vmware.core.username", username); //$NON-NLS-1$
	}

}
