/*
 * Stand-in for WST validation: a validator registered through the validatorV2 extension point,
 * with the filter groups in force for a project.
 */
package org.eclipse.wst.validation;

import org.eclipse.wst.validation.internal.model.FilterGroup;

public class Validator {

	private final String id;
	private final String name;
	private final FilterGroup[] groups;

	public Validator(String id, String name, FilterGroup[] groups) {
		this.id = id;
		this.name = name;
		this.groups = groups;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public FilterGroup[] getGroups() {
		return groups.clone();
	}
}
