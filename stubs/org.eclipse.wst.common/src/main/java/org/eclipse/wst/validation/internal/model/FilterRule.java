/*
 * Stand-in for WST validation: a rule matching resources by name pattern; type 1 is a file, 2 a
 * folder.
 */
package org.eclipse.wst.validation.internal.model;

public final class FilterRule {

	private static final String SEPARATOR = "|"; //$NON-NLS-1$

	private final String pattern;
	private final boolean caseSensitive;
	private final int type;

	private FilterRule(String pattern, boolean caseSensitive, int type) {
		this.pattern = pattern;
		this.caseSensitive = caseSensitive;
		this.type = type;
	}

	public static FilterRule createFile(String pattern, boolean caseSensitive, int type) {
		return new FilterRule(pattern, caseSensitive, type);
	}

	public String getPattern() {
		return pattern;
	}

	@Override
	public String toString() {
		return type + SEPARATOR + caseSensitive + SEPARATOR + pattern;
	}

	static FilterRule parse(String rule) {
		String[] parts = rule.split("\\|", 3); //$NON-NLS-1$
		return new FilterRule(parts[2], Boolean.parseBoolean(parts[1]), Integer.parseInt(parts[0]));
	}
}
