/*
 * A mutable holder for one runtime error analysis. It keeps the regular expression that finds the
 * error in console output, plus summary, sample output, author details and three HTML sections.
 * ProblemAnalysis reads the pattern and the HTML to build its page. The static test decides
 * whether a Mylyn task belongs to the knowledge base repository.
 */
package com.velrerix.sts.internal.runtimeerroranalysis.core;

import com.velrerix.sts.internal.ide.ui.util.IdeUiUtils;

import org.eclipse.mylyn.tasks.core.ITask;

/**
 * A known runtime error: the pattern that finds it in log output, and the HTML that explains its
 * problem and solution.
 */
public class RuntimeErrorAnalysis {

	/**
	 * The text fields start as empty strings, so their getters return null only after a setter is
	 * given null.
	 */
	private String solutionSummary = "";

	/**
	 * Analyses authored in the IDE are the community's.
	 */
	private String authorAffiliation = "Community";

	/**
	 * False until set.
	 */
	private boolean authorTermsAccepted;

	private String sampleConsoleLogOutput = "";

	/**
	 * ProblemAnalysis compiles this pattern. If it is invalid or finds nothing, the $n
	 * placeholders in the HTML stay as they are.
	 */
	private String regExpPattern = "";

	/**
	 * An empty or null section is left out of ProblemAnalysis's HTML page.
	 */
	private String problemDetailHtml = "";

	private String solutionDetailHtml = "";

	private String additionalResourcesDetailHtml = "";

	/**
	 * True for a task of the knowledge base repository, which keeps runtime error analyses.
	 */
	public static boolean isRuntimeErrorAnalysis(ITask task) {
		// All three conditions must hold. For example, a task of connector kind jira whose
		// repository URL equals the URL from getRuntimeErrorAnalysisQuery gives true. The same URL
		// with another connector kind gives false. A task with a null URL gives false, as does any
		// task when the query URL is null, because equals(null) is false.
		return task != null && IdeUiUtils.KNOWLEDGE_BASE_CONNECTOR_KIND.equals(task.getConnectorKind())
				&& task.getRepositoryUrl() != null
				&& task.getRepositoryUrl().equals(IdeUiUtils.getRuntimeErrorAnalysisQuery());
	}

	public String getSolutionSummary() {
		return solutionSummary;
	}

	public void setSolutionSummary(String solutionSummary) {
		this.solutionSummary = solutionSummary;
	}

	public String getAuthorAffiliation() {
		return authorAffiliation;
	}

	public void setAuthorAffiliation(String authorAffiliation) {
		this.authorAffiliation = authorAffiliation;
	}

	public boolean isAuthorTermsAccepted() {
		return authorTermsAccepted;
	}

	public void setAuthorTermsAccepted(boolean authorTermsAccepted) {
		this.authorTermsAccepted = authorTermsAccepted;
	}

	public String getSampleConsoleLogOutput() {
		return sampleConsoleLogOutput;
	}

	public void setSampleConsoleLogOutput(String sampleConsoleLogOutput) {
		this.sampleConsoleLogOutput = sampleConsoleLogOutput;
	}

	public String getRegExpPattern() {
		return regExpPattern;
	}

	public void setRegExpPattern(String regExpPattern) {
		this.regExpPattern = regExpPattern;
	}

	public String getProblemDetailHtml() {
		return problemDetailHtml;
	}

	public void setProblemDetailHtml(String problemDetailHtml) {
		this.problemDetailHtml = problemDetailHtml;
	}

	public String getSolutionDetailHtml() {
		return solutionDetailHtml;
	}

	public void setSolutionDetailHtml(String solutionDetailHtml) {
		this.solutionDetailHtml = solutionDetailHtml;
	}

	public String getAdditionalResourcesDetailHtml() {
		return additionalResourcesDetailHtml;
	}

	public void setAdditionalResourcesDetailHtml(String additionalResourcesDetailHtml) {
		this.additionalResourcesDetailHtml = additionalResourcesDetailHtml;
	}

}
