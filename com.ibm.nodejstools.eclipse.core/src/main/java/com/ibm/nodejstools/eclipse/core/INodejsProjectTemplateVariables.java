/*
 * Declares the literal placeholder token that stands for the project name.
 */
package com.ibm.nodejstools.eclipse.core;

public interface INodejsProjectTemplateVariables {
	String PROJECT_NAME_VARIABLE = "${project-name}"; //$NON-NLS-1$
}
