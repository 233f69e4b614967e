/*
 * Stand-in for WST validation: the validation settings saved in a project's preferences.
 */
package org.eclipse.wst.validation.internal;

import org.eclipse.core.resources.IProject;

public class ProjectConfiguration {

	private final IProject project;

	public ProjectConfiguration(IProject project) {
		this.project = project;
	}

	public boolean isDisableAllValidation() {
		return ValPrefManagerProject.getNode(project).getBoolean(ValPrefManagerProject.SUSPEND, false);
	}
}
