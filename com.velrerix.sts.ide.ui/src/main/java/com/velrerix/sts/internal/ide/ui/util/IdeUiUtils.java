package com.velrerix.sts.internal.ide.ui.util;

import com.velrerix.sts.core.ResourceProvider;
import com.velrerix.sts.internal.ide.ui.IdeUiPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.mylyn.internal.tasks.core.TaskTask;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskAttributeMapper;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers of the IDE UI for runtime error analyses.
 */
public class IdeUiUtils {

	/**
	 * Resource key of the URL of the JIRA repository that keeps the knowledge base's analyses.
	 */
	public static final String RESOURCE_KNOWLEDGE_BASE_REPOSITORY = "knowledge.base.repository";

	public static final String KNOWLEDGE_BASE_CONNECTOR_KIND = "jira";

	/**
	 * Returns the URL of the repository that runtime error analyses are submitted to and queried
	 * from.
	 */
	public static String getRuntimeErrorAnalysisQuery() {
		return ResourceProvider.getUrl(RESOURCE_KNOWLEDGE_BASE_REPOSITORY);
	}

	/**
	 * Returns a regular expression that matches the text literally.
	 */
	public static String createRegularExpression(String text) {
		return text.replaceAll("[\\\\\\[\\](){}.*+?^$|]", "\\\\$0");
	}

	/**
	 * Opens the task editor on a new knowledge base task whose description is the text.
	 */
	public static void openNewRuntimeErrorAnalysisEditor(String text) {
		String repositoryUrl = getRuntimeErrorAnalysisQuery();
		TaskData taskData = new TaskData(new TaskAttributeMapper(), KNOWLEDGE_BASE_CONNECTOR_KIND, repositoryUrl, null);
		new TaskAttribute(taskData.getRoot(), TaskAttribute.SUMMARY);
		new TaskAttribute(taskData.getRoot(), TaskAttribute.STATUS);
		new TaskAttribute(taskData.getRoot(), TaskAttribute.DESCRIPTION).setValue(text);
		TaskEditorInput input = new TaskEditorInput(new TaskTask(KNOWLEDGE_BASE_CONNECTOR_KIND, repositoryUrl, null), taskData);
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, TaskEditor.ID_EDITOR);
		} catch (PartInitException e) {
			IdeUiPlugin.log(new Status(IStatus.ERROR, IdeUiPlugin.PLUGIN_ID, "Could not open runtime error analysis editor", e), true);
		}
	}

}
