/*
 * Creates projects from templates, converts an existing project and removes the nature, all
 * through the creation data model and its default operation. Each result is checked in the
 * workspace: the files written, the nature and builder, the tern project settings and the JSON
 * validator's filters. Two tests only check how the model validates the template and project name
 * properties. Every project a test creates is deleted in a finally block.
 */
package com.ibm.nodejstools.eclipse.core;

import static com.ibm.nodejstools.eclipse.core.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.eclipsesource.json.JsonObject;
import com.ibm.nodejstools.eclipse.core.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.core.internal.project.templates.extpts.NodejsNewProjectDelegatesRegistry;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;

import java.util.Arrays;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.validation.internal.ValManager;
import org.eclipse.wst.validation.internal.model.FilterGroup;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * Project creation (J1), conversion (J3) and the nature (J4), through the creation data model and
 * its operation as the wizard and the convert command run them.
 */
public class NodejsProjectCreationTest {

	/**
	 * The template id that most tests create their projects from.
	 */
	private static final String BASIC = "com.ibm.nodejstools.eclipse.core.basic";

	@Test
	public void bundleStartsWithItsListeners() throws Exception {
		// Calling into the core bundle before its state is read makes sure the bundle has been
		// started even if it starts lazily.
		NodejsToolsCoreUtil.getNodejsProjectTemplateIds();
		assertEquals(Bundle.ACTIVE, Platform.getBundle(NodejsToolsCorePlugin.PLUGIN_ID).getState());
		// A non-null context shows that the plugin's start ran, not only that the bundle is
		// active.
		assertNotNull(NodejsToolsCorePlugin.getContext());
	}

	@Test
	public void createsBasicProjectFromTemplate() throws Exception {
		IProject project = createProject("My-App", BASIC);
		try {
			// The project name "My-App" has to appear lowercased as "my-app" in package.json. The
			// check relies on the template writing exactly one space after the colon.
			assertTrue(read(project, "package.json").contains("\"name\": \"my-app\""));
			assertTrue(project.getFile("app.js").exists());
			assertTrue(project.hasNature(NodejsToolsConstants.NATURE_ID));
			// The validation builder must come first in the build spec, not just appear somewhere
			// in it.
			assertEquals("org.eclipse.wst.validation.validationbuilder", project.getDescription().getBuildSpec()[0].getBuilderName());
			JsonObject tern = ternProject(project);
			// The default of 0 makes a missing ecmaVersion fail the check rather than pass it.
			assertEquals(6, tern.getInt("ecmaVersion", 0));
			// The JSHint options sit under plugins.jshint.config in the tern project file; a
			// missing key throws here, which fails the test.
			JsonObject jshint = tern.get("plugins").asObject().get("jshint").asObject().get("config").asObject();
			assertTrue(jshint.getBoolean("esnext", false));
			assertTrue(jshint.getBoolean("node", false));
		} finally {
			delete(project);
		}
	}

	@Test
	public void templatesAddTheirTernModules() throws Exception {
		IProject project = createProject("loopback-app", "com.ibm.nodejstools.eclipse.core.loopback");
		try {
			assertTrue(project.getFile("server/server.js").exists());
			JsonObject plugins = ternProject(project).get("plugins").asObject();
			// The loopback template adds both the Express and the loopback tern plugins.
			assertNotNull(plugins.get("node-express"));
			assertNotNull(plugins.get("loopback"));
		} finally {
			delete(project);
		}
	}

	@Test
	public void templateLookup() {
		assertTrue(NodejsToolsCoreUtil.getNodejsProjectTemplateIds().containsAll(Arrays.asList(BASIC,
				"com.ibm.nodejstools.eclipse.core.empty", "com.ibm.nodejstools.eclipse.core.express", "com.ibm.nodejstools.eclipse.core.loopback")));
		// The express template has a root entry to copy files from, the empty template has none,
		// and an unknown id gives no delegate at all.
		assertNotNull(NodejsNewProjectDelegatesRegistry.getNewProjectDelegate("com.ibm.nodejstools.eclipse.core.express").getProjectTemplateRootEntry());
		assertNull(NodejsNewProjectDelegatesRegistry.getNewProjectDelegate("com.ibm.nodejstools.eclipse.core.empty").getProjectTemplateRootEntry());
		assertNull(NodejsNewProjectDelegatesRegistry.getNewProjectDelegate("unknown"));

		IDataModel model = newModel();
		// The model's default template value must already be valid before anything is set.
		assertTrue(model.validateProperty("INodejsProjectCreationProperties.NODEJS_PROJECT_TEMPLATE").isOK());
		model.setStringProperty("INodejsProjectCreationProperties.NODEJS_PROJECT_TEMPLATE", "unknown");
		assertEquals(IStatus.ERROR, model.validateProperty("INodejsProjectCreationProperties.NODEJS_PROJECT_TEMPLATE").getSeverity());
		model.setStringProperty("INodejsProjectCreationProperties.NODEJS_PROJECT_TEMPLATE", "");
		// An empty template is an error with its own message, not the error given for an unknown
		// id.
		assertEquals(Messages.NODEJS_DATAMODEL_EMPTY_TEMPLATE_ERROR, model.validateProperty("INodejsProjectCreationProperties.NODEJS_PROJECT_TEMPLATE").getMessage());
	}

	@Test
	public void projectNameRules() {
		// Each name is paired with the message its validation must give; the 215-character name is
		// one character over the 214 limit.
		String[][] cases = {
				{ "My App", Messages.NODEJS_DATAMODEL_PROJECT_NAME_CAN_ONLY_CONTAIN_URL_FRIENDLY_CHARS },
				{ "app ", Messages.NODEJS_DATAMODEL_PROJECT_CAN_NOT_HAVE_LEADING_SPACES },
				{ "_x", Messages.NODEJS_DATAMODEL_PROJECT_NAME_INCORRECT_FIRST_CHAR },
				{ "node_modules", Messages.NODEJS_DATAMODEL_PROJECT_NAME_IN_BLACKLIST },
				{ "http", Messages.NODEJS_DATAMODEL_PROJECT_NAME_CAN_NOT_MATCH_CORE_MODULE_NAME },
				{ "a".repeat(215), Messages.NODEJS_DATAMODEL_PROJECT_NAME_CAN_NOT_EXCEED_214_CHARS } };
		IDataModel model = newModel();
		for (String[] nameAndMessage : cases) {
			model.setStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME", nameAndMessage[0]);
			// The name under test is the failure message, so a failing row can be identified.
			assertEquals(nameAndMessage[1], model.validateProperty("IProjectCreationPropertiesNew.PROJECT_NAME").getMessage(), nameAndMessage[0]);
		}
		model.setStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME", "");
		// An empty name must be rejected, though no particular message is required.
		assertFalse(model.validateProperty("IProjectCreationPropertiesNew.PROJECT_NAME").isOK());
		model.setStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME", "my-app.2");
		// Hyphens, dots and digits are allowed after the first character.
		assertTrue(model.validateProperty("IProjectCreationPropertiesNew.PROJECT_NAME").isOK());
	}

	@Test
	public void convertsExistingProjectUsingItsJshintrc() throws Exception {
		// This plain project has no nature, so the operation below has to convert it rather than
		// create it.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("plain");
		project.create(null);
		project.open(null);
		try {
			writeFile(project, ".jshintrc", "{}");
			IDataModel model = newModel();
			// Setting an existing project, together with the empty template, no dependency install
			// and the existing .jshintrc, is how a conversion is asked of the model.
			model.setProperty("IProjectCreationPropertiesNew.PROJECT", project);
			model.setStringProperty("INodejsProjectCreationProperties.NODEJS_PROJECT_TEMPLATE", "com.ibm.nodejstools.eclipse.core.empty");
			model.setBooleanProperty("INodejsProjectCreationProperties.NODEJS_INSTALL_DEPENDENCIES", false);
			model.setBooleanProperty("INodejsProjectCreationProperties.NODEJS_USE_EXISTING_JSHINT_CONFIG_FILE", true);
			assertTrue(model.getDefaultOperation().execute(null, null).isOK());

			assertTrue(project.hasNature(NodejsToolsConstants.NATURE_ID));
			// With the existing config file in use, the JSHint plugin names .jshintrc as its
			// configFile.
			assertEquals(".jshintrc", ternProject(project).get("plugins").asObject().get("jshint").asObject().getString("configFile", null));
			// The empty template writes no package.json.
			assertFalse(project.getFile("package.json").exists());
		} finally {
			delete(project);
		}
	}

	@Test
	public void natureExcludesNodeModulesUntilRemoved() throws Exception {
		IProject project = createProject("nature-app", BASIC);
		try {
			assertTrue(excludesNodeModules(project));

			IProjectDescription description = project.getDescription();
			// Removing every nature must also take out the validation builder and the node_modules
			// filter that the nature added.
			description.setNatureIds(new String[0]);
			project.setDescription(description, null);

			for (ICommand command : project.getDescription().getBuildSpec()) {
				assertNotEquals("org.eclipse.wst.validation.validationbuilder", command.getBuilderName());
			}
			assertFalse(excludesNodeModules(project));
		} finally {
			delete(project);
		}
	}

	/**
	 * True only if one of the JSON validator's filter groups for this project is an exclude group
	 * with a rule whose pattern is exactly "node_modules".
	 */
	private static boolean excludesNodeModules(IProject project) {
		for (FilterGroup group : ValManager.getDefault().getValidator(NodejsToolsConstants.JSON_VALIDATOR_ID, project).getGroups()) {
			if (group.isExclude() && Arrays.stream(group.getRules()).anyMatch(rule -> "node_modules".equals(rule.getPattern()))) {
				return true;
			}
		}
		return false;
	}
}
