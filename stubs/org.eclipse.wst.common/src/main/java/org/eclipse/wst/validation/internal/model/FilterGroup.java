/*
 * Stand-in for WST validation: an include or exclude group of filter rules. Groups are not
 * changed in place: adding or removing a rule gives a new group.
 */
package org.eclipse.wst.validation.internal.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FilterGroup {

	private static final String RULE_SEPARATOR = ","; //$NON-NLS-1$

	private final boolean exclude;
	private final List<FilterRule> rules;

	private FilterGroup(boolean exclude, List<FilterRule> rules) {
		this.exclude = exclude;
		this.rules = rules;
	}

	public static FilterGroup create(boolean exclude, FilterRule[] rules) {
		return new FilterGroup(exclude, new ArrayList<FilterRule>(Arrays.asList(rules)));
	}

	public static FilterGroup addRule(FilterGroup group, FilterRule rule) {
		List<FilterRule> rules = new ArrayList<FilterRule>(group.rules);
		rules.add(rule);
		return new FilterGroup(group.exclude, rules);
	}

	public static FilterGroup removeRule(FilterGroup group, FilterRule rule) {
		List<FilterRule> rules = new ArrayList<FilterRule>(group.rules);
		rules.remove(rule);
		return new FilterGroup(group.exclude, rules);
	}

	public boolean isExclude() {
		return exclude;
	}

	public FilterRule[] getRules() {
		return rules.toArray(new FilterRule[0]);
	}

	@Override
	public String toString() {
		List<String> parts = new ArrayList<String>();
		parts.add(exclude ? "exclude" : "include"); //$NON-NLS-1$ //$NON-NLS-2$
		for (FilterRule rule : rules) {
			parts.add(rule.toString());
		}
		return String.join(RULE_SEPARATOR, parts);
	}

	public static FilterGroup parse(String group) {
		String[] parts = group.split(RULE_SEPARATOR);
		List<FilterRule> rules = new ArrayList<FilterRule>();
		for (int i = 1; i < parts.length; i++) {
			rules.add(FilterRule.parse(parts[i]));
		}
		return new FilterGroup("exclude".equals(parts[0]), rules); //$NON-NLS-1$
	}
}
