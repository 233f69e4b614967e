/*
 * Stand-in for WST validation: hands out the validation configuration of a project.
 */
package org.eclipse.wst.validation.internal;

import org.eclipse.core.resources.IProject;

public class ConfigurationManager {

	private static final ConfigurationManager INSTANCE = new ConfigurationManager();

	public static ConfigurationManager getManager() {
		return INSTANCE;
	}

	public ProjectConfiguration getProjectConfiguration(IProject project) {
		return new ProjectConfiguration(project);
	}
}
