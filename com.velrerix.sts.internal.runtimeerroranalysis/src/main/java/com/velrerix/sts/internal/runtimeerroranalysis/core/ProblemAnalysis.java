package com.velrerix.sts.internal.runtimeerroranalysis.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * An analysis applied to the text it matched.
 */
public class ProblemAnalysis {

	private final String matchingText;

	private final RuntimeErrorAnalysis errorAnalysis;

	public ProblemAnalysis(String matchingText, RuntimeErrorAnalysis errorAnalysis) {
		this.matchingText = matchingText;
		this.errorAnalysis = errorAnalysis;
	}

	public RuntimeErrorAnalysis getErrorAnalysis() {
		return errorAnalysis;
	}

	/**
	 * The problem, solution and additional resources as one HTML page, with $1, $2, ... replaced
	 * by the groups of the analysis's pattern on the matched text.
	 */
	public String getAnalysisHtmlDetails() {
		StringBuilder html = new StringBuilder("<html><body>");
		appendSection(html, "Problem", errorAnalysis.getProblemDetailHtml());
		appendSection(html, "Solution", errorAnalysis.getSolutionDetailHtml());
		appendSection(html, "Additional Resources", errorAnalysis.getAdditionalResourcesDetailHtml());
		return fillGroups(html.append("</body></html>").toString());
	}

	private void appendSection(StringBuilder html, String title, String detailHtml) {
		if (detailHtml != null && detailHtml.length() > 0) {
			html.append("<h3>").append(title).append("</h3><p>").append(detailHtml).append("</p>");
		}
	}

	private String fillGroups(String html) {
		Matcher matcher;
		try {
			matcher = Pattern.compile(errorAnalysis.getRegExpPattern()).matcher(matchingText);
		} catch (PatternSyntaxException e) {
			return html;
		}
		if (!matcher.find()) {
			return html;
		}
		// From the highest group down, so that $1 does not replace the start of $10.
		for (int i = matcher.groupCount(); i >= 1; i--) {
			String group = matcher.group(i);
			html = html.replace("$" + i, group != null ? group : "");
		}
		return html;
	}

}
