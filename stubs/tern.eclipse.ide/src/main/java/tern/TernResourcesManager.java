/*
 * Stand-in for tern.java: gives the tern project of an Eclipse project.
 */
package tern;

import org.eclipse.core.resources.IProject;

import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.internal.core.IDETernProject;

public class TernResourcesManager {

	public static IIDETernProject getTernProject(IProject project) {
		return IDETernProject.getTernProject(project);
	}
}
