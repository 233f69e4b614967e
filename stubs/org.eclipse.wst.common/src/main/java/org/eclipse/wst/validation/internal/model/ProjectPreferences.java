/*
 * Stand-in for WST validation: the project-level validation settings to save.
 */
package org.eclipse.wst.validation.internal.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.validation.Validator;

public class ProjectPreferences {

	private final boolean override;
	private final boolean suspend;

	/**
	 * Unlike WST, this stub drops the project and validators.
	 */
	public ProjectPreferences(IProject project, boolean override, boolean suspend, Validator[] validators) {
		this.override = override;
		this.suspend = suspend;
	}

	public boolean getOverride() {
		return override;
	}

	public boolean getSuspend() {
		return suspend;
	}
}
