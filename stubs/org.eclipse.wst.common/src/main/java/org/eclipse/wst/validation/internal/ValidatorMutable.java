/*
 * Stand-in for WST validation: an editable copy of a validator's filter groups.
 */
package org.eclipse.wst.validation.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.wst.validation.Validator;
import org.eclipse.wst.validation.internal.model.FilterGroup;

public class ValidatorMutable {

	private final String id;
	private final List<FilterGroup> groups;

	public ValidatorMutable(Validator validator) {
		id = validator.getId();
		groups = new ArrayList<FilterGroup>(Arrays.asList(validator.getGroups()));
	}

	public String getId() {
		return id;
	}

	public FilterGroup[] getGroups() {
		return groups.toArray(new FilterGroup[0]);
	}

	public void add(FilterGroup group) {
		groups.add(group);
	}

	public void replaceFilterGroup(FilterGroup existing, FilterGroup replacement) {
		groups.set(groups.indexOf(existing), replacement);
	}
}
