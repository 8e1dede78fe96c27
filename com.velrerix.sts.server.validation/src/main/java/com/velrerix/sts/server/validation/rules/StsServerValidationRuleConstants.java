/*
 * Problem codes passed to context.info by the four versioning rules; each rule uses its one code
 * for both missing-version and unbounded-range findings.
 */
package com.velrerix.sts.server.validation.rules;

public interface StsServerValidationRuleConstants {

	public static final String NON_VERSIONED_IMPORT_PACKAGE = "NON_VERSIONED_IMPORT_PACKAGE";
	public static final String NON_VERSIONED_IMPORT_BUNDLE = "NON_VERSIONED_IMPORT_BUNDLE";
	public static final String NON_VERSIONED_REQUIRE_BUNDLE = "NON_VERSIONED_REQUIRE_BUNDLE";
	public static final String NON_VERSIONED_IMPORT_LIBRARY = "NON_VERSIONED_IMPORT_LIBRARY";
}
