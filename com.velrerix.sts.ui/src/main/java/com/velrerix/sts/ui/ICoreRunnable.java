package com.velrerix.sts.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Work that reports progress and fails with a CoreException.
 */
public interface ICoreRunnable {

	void run(IProgressMonitor monitor) throws CoreException;

}
