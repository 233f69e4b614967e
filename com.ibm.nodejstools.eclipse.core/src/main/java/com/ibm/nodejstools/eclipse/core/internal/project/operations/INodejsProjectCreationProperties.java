package com.ibm.nodejstools.eclipse.core.internal.project.operations;

import org.eclipse.wst.common.frameworks.internal.operations.IProjectCreationPropertiesNew;

/**
 * Keys for the data model properties added by the Node.js creation wizard. Defaults come from
 * NodejsProjectCreationDataModelProvider.getDefaultProperty, so the Default lines below must agree
 * with what that method returns.
 */
public interface INodejsProjectCreationProperties extends
		IProjectCreationPropertiesNew {

	/**
	 * <p>
	 * <b> Required: </b> No
	 * </p>
	 * <p>
	 * <b> Type: </b> String
	 * </p>
	 * <p>
	 * <b> Default: </b> com.ibm.nodejstools.eclipse.core.basic
	 * </p>
	 * <p>
	 * <b> Description: </b> The id of the project template which will be used for
	 * setting up the Node.js project.
	 */
	public static final String NODEJS_PROJECT_TEMPLATE = "INodejsProjectCreationProperties.NODEJS_PROJECT_TEMPLATE";

	/**
	 * <p>
	 * <b> Required: </b> No
	 * </p>
	 * <p>
	 * <b> Type: </b> Boolean
	 * </p>
	 * <p>
	 * <b> Default: </b> true
	 * </p>
	 * <p>
	 * <b> Description: </b> Whether or not to run npm install after creation
	 * to install dependencies.
	 */
	public static final String NODEJS_INSTALL_DEPENDENCIES = "INodejsProjectCreationProperties.NODEJS_INSTALL_DEPENDENCIES";

	/**
	 * <p>
	 * <b> Required: </b> No
	 * </p>
	 * <p>
	 * <b> Type: </b> Boolean
	 * </p>
	 * <p>
	 * <b> Default: </b> false
	 * </p>
	 * <p>
	 * <b> Description: </b> Whether or not to use existing JSHint configuration file
	 */
	public static final String NODEJS_USE_EXISTING_JSHINT_CONFIG_FILE = "INodejsProjectCreationProperties.NODEJS_USE_EXISTING_JSHINT_CONFIG_FILE";
	
}
