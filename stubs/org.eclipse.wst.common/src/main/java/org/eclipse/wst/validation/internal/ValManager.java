/*
 * Stand-in for WST validation: looks validators up in the validatorV2 extension point, with the
 * filter groups saved in the project's preferences.
 */
package org.eclipse.wst.validation.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.validation.Validator;

public class ValManager {

	private static final ValManager INSTANCE = new ValManager();

	public static ValManager getDefault() {
		return INSTANCE;
	}

	/**
	 * Null when no validator of that id is installed.
	 */
	public Validator getValidator(String id, IProject project) {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.wst.validation.validatorV2")) { //$NON-NLS-1$
			if (id.equals(element.getAttribute("id"))) { //$NON-NLS-1$
				return new Validator(id, element.getAttribute("name"), ValPrefManagerProject.loadGroups(project, id)); //$NON-NLS-1$
			}
		}
		return null;
	}
}
