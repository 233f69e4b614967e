/*
 * Stand-in for WST validation: keeps the validation settings and each validator's filter groups
 * in the project's preferences (.settings/org.eclipse.wst.validation.prefs).
 */
package org.eclipse.wst.validation.internal;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.wst.validation.internal.model.FilterGroup;
import org.eclipse.wst.validation.internal.model.ProjectPreferences;
import org.osgi.service.prefs.BackingStoreException;

public class ValPrefManagerProject {

	static final String SUSPEND = "suspend"; //$NON-NLS-1$
	private static final String OVERRIDE = "override"; //$NON-NLS-1$
	private static final String GROUP_SEPARATOR = ";"; //$NON-NLS-1$

	private final IProject project;

	public ValPrefManagerProject(IProject project) {
		this.project = project;
	}

	static IEclipsePreferences getNode(IProject project) {
		return new ProjectScope(project).getNode("org.eclipse.wst.validation"); //$NON-NLS-1$
	}

	private static String groupsKey(String validatorId) {
		return "vals/" + validatorId + "/groups"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void savePreferences(ProjectPreferences projectPreferences, ValidatorMutable[] validators) throws InvocationTargetException {
		IEclipsePreferences node = getNode(project);
		node.putBoolean(OVERRIDE, projectPreferences.getOverride());
		node.putBoolean(SUSPEND, projectPreferences.getSuspend());
		for (ValidatorMutable validator : validators) {
			List<String> groups = new ArrayList<String>();
			for (FilterGroup group : validator.getGroups()) {
				groups.add(group.toString());
			}
			node.put(groupsKey(validator.getId()), String.join(GROUP_SEPARATOR, groups));
		}
		try {
			node.flush();
		} catch (BackingStoreException e) {
			throw new InvocationTargetException(e);
		}
	}

	static FilterGroup[] loadGroups(IProject project, String validatorId) {
		List<FilterGroup> groups = new ArrayList<FilterGroup>();
		for (String group : getNode(project).get(groupsKey(validatorId), "").split(GROUP_SEPARATOR)) { //$NON-NLS-1$
			if (!group.isEmpty()) {
				groups.add(FilterGroup.parse(group));
			}
		}
		return groups.toArray(new FilterGroup[0]);
	}
}
