package com.velrerix.sts.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Writes statuses to the platform log.
 */
public class StatusHandler {

	public static void log(IStatus status) {
		Platform.getLog(Platform.getBundle("com.velrerix.sts.core")).log(status);
	}

}
