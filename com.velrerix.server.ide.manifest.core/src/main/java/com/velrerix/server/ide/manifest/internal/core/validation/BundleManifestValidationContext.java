/*
 * Carries one validation run. The validator sets the parsed manifest before any rule runs. Rules
 * read the manifest through getBundleManifest and report problems through info. The validator then
 * reads the collected problems to create markers. A fresh context is created for each validate
 * call, so problems never carry over between runs.
 */
package com.velrerix.server.ide.manifest.internal.core.validation;

import com.velrerix.server.ide.manifest.internal.core.model.BundleManifest;

import java.util.ArrayList;
import java.util.List;

import org.springframework.ide.eclipse.core.model.IResourceModelElement;
import org.springframework.ide.eclipse.core.model.validation.IValidationContext;
import org.springframework.ide.eclipse.core.model.validation.ValidationProblemAttribute;

/**
 * What the header rules validate: the bundle manifest of the context element's MANIFEST.MF. It
 * collects the problems they report.
 */
public class BundleManifestValidationContext implements IValidationContext {

	/**
	 * A problem that a rule reported.
	 */
	static class Problem {

		final String problemId;

		final String message;

		final int line;

		final ValidationProblemAttribute[] attributes;

		Problem(String problemId, String message, int line, ValidationProblemAttribute[] attributes) {
			this.problemId = problemId;
			this.message = message;
			this.line = line;
			this.attributes = attributes;
		}

	}

	private final IResourceModelElement contextElement;

	/**
	 * Problems are kept in the order reported, and duplicates are kept.
	 */
	private final List<Problem> problems = new ArrayList<Problem>();

	/**
	 * Null until the validator sets it, so a rule run before that point would fail on it.
	 */
	private BundleManifest bundleManifest;

	public BundleManifestValidationContext(IResourceModelElement rootElement, IResourceModelElement contextElement) {
		this.contextElement = contextElement;
	}

	public IResourceModelElement getContextElement() {
		return contextElement;
	}

	public BundleManifest getBundleManifest() {
		return bundleManifest;
	}

	void setBundleManifest(BundleManifest bundleManifest) {
		this.bundleManifest = bundleManifest;
	}

	/**
	 * Reports an info problem on the line of the manifest.
	 */
	public void info(String problemId, String message, int line, ValidationProblemAttribute[] attributes) {
		// No severity is stored; the validator marks every problem as info.
		problems.add(new Problem(problemId, message, line, attributes));
	}

	List<Problem> getProblems() {
		return problems;
	}

}
