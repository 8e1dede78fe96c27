package com.velrerix.sts.internal.runtimeerroranalysis.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A piece of log output that analyses of the knowledge base matched, with those analyses.
 */
public class LogOutputProblem {

	private final String logOutputProblemText;

	private final List<ProblemAnalysis> problemAnalyses = new ArrayList<ProblemAnalysis>();

	public LogOutputProblem(String logOutputProblemText) {
		this.logOutputProblemText = logOutputProblemText;
	}

	public String getLogOutputProblemText() {
		return logOutputProblemText;
	}

	public void addProblemAnalysis(ProblemAnalysis problemAnalysis) {
		problemAnalyses.add(problemAnalysis);
	}

	public List<ProblemAnalysis> getProblemAnalyses() {
		return Collections.unmodifiableList(problemAnalyses);
	}

}
