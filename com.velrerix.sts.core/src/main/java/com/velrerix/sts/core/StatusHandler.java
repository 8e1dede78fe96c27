package com.velrerix.sts.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;

/**
 * Writes statuses to the platform log.
 */
public class StatusHandler {

	public static void log(IStatus status) {
		ILog.of(StatusHandler.class).log(status);
	}

}
