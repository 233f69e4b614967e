/*
 * Stand-in for WST common frameworks: the property names of the project-creation data model.
 */
package org.eclipse.wst.common.frameworks.internal.operations;

public interface IProjectCreationPropertiesNew {

	/** String: the name of the project to create. */
	String PROJECT_NAME = "IProjectCreationPropertiesNew.PROJECT_NAME"; //$NON-NLS-1$

	/** IProject: by default the workspace project of PROJECT_NAME. */
	String PROJECT = "IProjectCreationPropertiesNew.PROJECT"; //$NON-NLS-1$

	/** Boolean: whether the project goes into the workspace folder; true by default. */
	String USE_DEFAULT_LOCATION = "IProjectCreationPropertiesNew.USE_DEFAULT_LOCATION"; //$NON-NLS-1$

	/** String: the folder of the project; read when USE_DEFAULT_LOCATION is false. */
	String PROJECT_LOCATION = "IProjectCreationPropertiesNew.PROJECT_LOCATION"; //$NON-NLS-1$

	/** String[]: the natures the project is given. */
	String PROJECT_NATURES = "IProjectCreationPropertiesNew.PROJECT_NATURES"; //$NON-NLS-1$
}
