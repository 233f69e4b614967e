/*
 * Supplies the data model for the Node.js project wizard: it adds three Node.js keys to the
 * inherited project-creation properties, gives them defaults and checks their values. validate()
 * runs the inherited project-name check first, then the stricter Node.js name rules in
 * validateNodejsProjectName, which stop at the first rule that fails. A template id counts as
 * valid only when the new-project delegate registry lists it. getDefaultOperation hands the same
 * model to NodejsProjectCreationOperation, so whatever has passed validation here is what that
 * operation reads when it builds the project.
 */
package com.ibm.nodejstools.eclipse.core.internal.project.operations;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;
import com.ibm.nodejstools.eclipse.core.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.core.internal.project.templates.extpts.NodejsNewProjectDelegatesRegistry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.internal.operations.ProjectCreationDataModelProviderNew;

public class NodejsProjectCreationDataModelProvider extends
		ProjectCreationDataModelProviderNew implements
		INodejsProjectCreationProperties {

	/**
	 * Exact, case-sensitive matches against the whole project name are rejected.
	 */
	public final static List<String> BLACK_LISTED_NAMES = Arrays.asList("node_modules","favicon.ico");

	/**
	 * Names of the Node.js core modules; a project name is compared to these after lower-casing,
	 * so "Crypto" is rejected just as "crypto" is.
	 */
	public final static List<String> NODE_MODULE_NAMES = Arrays.asList("assert", "buffer", "child_process", "cluster", "console",
		    "constants", "crypto", "dgram", "dns", "domain", "events", "fs", "http", "https", "module", "net",
		    "os", "path", "process", "punycode", "querystring", "readline", "repl", "stream", "string_decoder", "timers", "tls",
		    "tty", "url", "util", "v8", "vm", "zlib");

	@Override
	public IDataModelOperation getDefaultOperation() {
		return new NodejsProjectCreationOperation(model);
	}

	@Override
	public Object getDefaultProperty(String propertyName) {
		// Defaults: run npm install, generate the JSHint settings rather than use an existing
		// .jshintrc, and use the default template id. Any other key falls through to the inherited
		// defaults.
		if (propertyName.equals(NODEJS_INSTALL_DEPENDENCIES)) {
			return Boolean.TRUE;
		} else if ( propertyName.equals(NODEJS_USE_EXISTING_JSHINT_CONFIG_FILE)) {
			return Boolean.FALSE;
		} else if (propertyName.equals(NODEJS_PROJECT_TEMPLATE)) {
			return NodejsToolsConstants.DEFAULT_TEMPLATE_ID;
		} 
		return super.getDefaultProperty(propertyName);
	}

	@Override
	public IStatus validate(String propertyName) {
		if (propertyName.equals(PROJECT_NAME)) {
			// The inherited workspace name rules run first, so the Node.js rules only ever see a
			// name that has already passed them.
			IStatus status = super.validate(propertyName);
			if (!status.isOK()) {
				return status;
			}
			String nodejsProjectName = model.getStringProperty(PROJECT_NAME);
			return validateNodejsProjectName(nodejsProjectName);
		} else if (propertyName.equals(NODEJS_PROJECT_TEMPLATE) ) {
			final String nodejsProjectTemplate = model.getStringProperty(NODEJS_PROJECT_TEMPLATE);
			return validateNodejsProjectTemplate(nodejsProjectTemplate);
		} else if(propertyName.equals(NODEJS_INSTALL_DEPENDENCIES)){
			Object nodeJSInstallDependenciesObject = model.getProperty(NODEJS_INSTALL_DEPENDENCIES);
			// Only a real Boolean passes; the error message names the key, the expected type and
			// the class actually found.
			if (nodeJSInstallDependenciesObject instanceof Boolean){
				return OK_STATUS;
			}
			else {
				return new Status(IStatus.ERROR, NodejsToolsCorePlugin.PLUGIN_ID,
						NLS.bind(Messages.NODEJS_DATAMODEL_UNEXPECTED_TYPE_ERROR,
								new String[] { NODEJS_INSTALL_DEPENDENCIES,
									Boolean.class.getCanonicalName(), 
									nodeJSInstallDependenciesObject.getClass().getCanonicalName() }));
			}
		} else {
			return super.validate(propertyName);
		}
	}

	private IStatus validateNodejsProjectName(String projectName) {
		// Rejects leading or trailing whitespace: "app " trims to "app", which differs from the
		// original, so it fails.
		if ( ! projectName.trim().equals(projectName) ){
			return new Status(IStatus.ERROR,NodejsToolsCorePlugin.PLUGIN_ID,
					Messages.NODEJS_DATAMODEL_PROJECT_CAN_NOT_HAVE_LEADING_SPACES);
		}

		try {
			// URLEncoder leaves letters, digits and ". - * _" unchanged, so any other character
			// changes the encoded form. For example, "my app" encodes to "my+app" and "a/b" to
			// "a%2Fb", and both are rejected.
			String encodedUrl = URLEncoder.encode(projectName,"UTF-8");
			if ( ! encodedUrl.equals(projectName) ){
				return new Status(IStatus.ERROR,NodejsToolsCorePlugin.PLUGIN_ID,
						Messages.NODEJS_DATAMODEL_PROJECT_NAME_CAN_ONLY_CONTAIN_URL_FRIENDLY_CHARS);
			}
		} catch (UnsupportedEncodingException e) {
			return new Status(IStatus.ERROR,NodejsToolsCorePlugin.PLUGIN_ID,
					Messages.NODEJS_DATAMODEL_PROJECT_NAME_CAN_ONLY_CONTAIN_URL_FRIENDLY_CHARS);
		}

		if ( projectName.startsWith(".") || projectName.startsWith("_")){
			return new Status(IStatus.ERROR,NodejsToolsCorePlugin.PLUGIN_ID,
					Messages.NODEJS_DATAMODEL_PROJECT_NAME_INCORRECT_FIRST_CHAR);
		}

		if (BLACK_LISTED_NAMES.contains(projectName)){
			return new Status(IStatus.ERROR, NodejsToolsCorePlugin.PLUGIN_ID,
					Messages.NODEJS_DATAMODEL_PROJECT_NAME_IN_BLACKLIST);
		}

		// The templates write the name in lower case, so the core module names are matched in lower case
		if (NODE_MODULE_NAMES.contains(projectName.toLowerCase())){
			return new Status(IStatus.ERROR, NodejsToolsCorePlugin.PLUGIN_ID,
					Messages.NODEJS_DATAMODEL_PROJECT_NAME_CAN_NOT_MATCH_CORE_MODULE_NAME);
		}

		// Up to 214 characters is accepted; 215 or more is rejected.
		if (projectName.length() > 214){
			return new Status(IStatus.ERROR, NodejsToolsCorePlugin.PLUGIN_ID,
					Messages.NODEJS_DATAMODEL_PROJECT_NAME_CAN_NOT_EXCEED_214_CHARS);
		}

		return OK_STATUS;
	}

	private IStatus validateNodejsProjectTemplate(String nodejsProjectTemplate) {
		if (nodejsProjectTemplate == null || nodejsProjectTemplate.isEmpty()) {
			return new Status(IStatus.ERROR, NodejsToolsCorePlugin.PLUGIN_ID,
					Messages.NODEJS_DATAMODEL_EMPTY_TEMPLATE_ERROR);
		}
		if (!NodejsNewProjectDelegatesRegistry.getNewProjectTemplateIds()
				.contains(nodejsProjectTemplate)) {
			return new Status(IStatus.ERROR, NodejsToolsCorePlugin.PLUGIN_ID,
					NLS.bind(Messages.NODEJS_DATAMODEL_UNKNOWN_TEMPLATE_ERROR,
							nodejsProjectTemplate));
		}
		return OK_STATUS;
	}

	@Override
	public Set getPropertyNames() {
		// The Node.js keys are added to the inherited set so that the model accepts getting and
		// setting them.
		final Set names = super.getPropertyNames();
		names.add(NODEJS_PROJECT_TEMPLATE);
		names.add(NODEJS_INSTALL_DEPENDENCIES);
		names.add(NODEJS_USE_EXISTING_JSHINT_CONFIG_FILE);
		return names;
	}

	@Override
	public boolean propertySet(String propertyName, Object propertyValue) {
		return super.propertySet(propertyName, propertyValue);
	}
}
