package com.velrerix.sts.internal.runtimeerroranalysis.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Returns a list of runtime error analyses that can be used to address problems found
 * in log output.
 * 
 * 
 */
public class RuntimeErrorAnalysisSearchEngine {

	private final RuntimeErrorAnalysisKnowledgeBase knowledgeBase;

	
	
	
	public RuntimeErrorAnalysisSearchEngine(
			RuntimeErrorAnalysisKnowledgeBase knowledgeBase) {
		super();
		this.knowledgeBase = knowledgeBase;
	}




	/**
	 * Searches for runtime error analyses that are applicable to the specified log output.
	 * @param logOutput
	 * @return error analyses that can be used to address problems found
	 * in the specified log output
	 */
	public List<LogOutputProblem> search(String logOutput) {
		Map<String, LogOutputProblem> problemTextToProblemMap = new HashMap<String, LogOutputProblem>();
		
		List<RuntimeErrorAnalysis> analyses = knowledgeBase.getErrorAnalyses();
		
		
		// Make the search results specific-- for an RTEA to show up as a "match",
		// a segment of problematic text must trigger a regular expression specific
		// to the problem.  We could have pretty easily just considered the entire
		// log output as a 'problem' part, but this is too generic.
		List<LogOutputProblem> results = new ArrayList<LogOutputProblem>();
		
		for (RuntimeErrorAnalysis runtimeErrorAnalysis : analyses) {

			// Compiled on every search. An invalid pattern throws PatternSyntaxException, which
			// ends the whole search.
			Pattern pattern = Pattern.compile(runtimeErrorAnalysis.getRegExpPattern());
			Matcher matcher = pattern.matcher(logOutput);
			
			// Only the first match of each analysis counts.
			if (matcher.find()) {
				
				// This is the log output text that triggered the error analysis match
				String matchingText = matcher.group();
				
				// Re-use the log output problem to which this RTEA is matched if we've already
				// created one for that part of the log output
				LogOutputProblem problem = problemTextToProblemMap.get(matchingText);
				// Analyses that match identical text share one problem. Results keep the order in
				// which each text first matched, following the order of the analysis list.
				if (problem == null) {
					problem = new LogOutputProblem(matchingText);
					problemTextToProblemMap.put(matchingText, problem);
					results.add(problem);
				}
				
				ProblemAnalysis problemAnalysis = new ProblemAnalysis(matchingText, runtimeErrorAnalysis);
				problem.addProblemAnalysis(problemAnalysis);
			}
		}
		return results;
	}
	
}
