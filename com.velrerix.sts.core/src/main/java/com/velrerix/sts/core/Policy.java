package com.velrerix.sts.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Progress monitor helpers.
 */
public class Policy {

	/**
	 * Throws OperationCanceledException once the monitor is cancelled.
	 */
	public static void checkCancelled(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

}
