/*
 * Stand-in for Spring IDE's core (not served by any registry): only the members that the project
 * calls.
 */
package org.springframework.ide.eclipse.core.model.validation;

/** A key and value that a problem's marker carries. */
public class ValidationProblemAttribute {

	private final String key;

	private final Object value;

	public ValidationProblemAttribute(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

}
