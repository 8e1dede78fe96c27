/*
 * The activator of the runtime error analysis plug-in. It builds the knowledge base and its search
 * engine only when they are first asked for, keeps them for the plug-in's life, and sends log
 * requests to IdeUiPlugin.
 */
package com.velrerix.sts.internal.runtimeerroranalysis;

import com.velrerix.sts.internal.ide.ui.IdeUiPlugin;
import com.velrerix.sts.internal.runtimeerroranalysis.console.ConsoleUiUtil;
import com.velrerix.sts.internal.runtimeerroranalysis.core.RuntimeErrorAnalysisKnowledgeBase;
import com.velrerix.sts.internal.runtimeerroranalysis.core.RuntimeErrorAnalysisSearchEngine;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the runtime error analysis plug-in; it holds the knowledge base, loaded on
 * first use.
 */
public class RuntimeErrorAnalysisPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.velrerix.sts.internal.runtimeerroranalysis";

	private static RuntimeErrorAnalysisPlugin plugin;

	private RuntimeErrorAnalysisKnowledgeBase knowledgeBase;

	private RuntimeErrorAnalysisSearchEngine searchEngine;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static RuntimeErrorAnalysisPlugin getDefault() {
		return plugin;
	}

	/**
	 * Synchronized, so concurrent callers get a single knowledge base. If the constructor throws,
	 * the field stays null and the next call tries again.
	 */
	public synchronized RuntimeErrorAnalysisKnowledgeBase getKnowledgeBase() throws CoreException {
		if (knowledgeBase == null) {
			knowledgeBase = new RuntimeErrorAnalysisKnowledgeBase();
		}
		return knowledgeBase;
	}

	/**
	 * Calls getKnowledgeBase while holding the same lock, which Java allows because the lock is
	 * reentrant, so the engine and getKnowledgeBase share one knowledge base.
	 */
	public synchronized RuntimeErrorAnalysisSearchEngine getSearchEngine() throws CoreException {
		if (searchEngine == null) {
			searchEngine = new RuntimeErrorAnalysisSearchEngine(getKnowledgeBase());
		}
		return searchEngine;
	}

	/**
	 * Returns the single shared ConsoleUiUtil. It holds no state of this plug-in.
	 */
	public ConsoleUiUtil getConsoleUiUtil() {
		return ConsoleUiUtil.getInstance();
	}

	/**
	 * Logs the status, and shows it to the user when informUser is set.
	 */
	public static void log(IStatus status, boolean informUser) {
		// Delegates to IdeUiPlugin, so this plug-in's statuses go through the workbench
		// StatusManager.
		IdeUiPlugin.log(status, informUser);
	}

}
