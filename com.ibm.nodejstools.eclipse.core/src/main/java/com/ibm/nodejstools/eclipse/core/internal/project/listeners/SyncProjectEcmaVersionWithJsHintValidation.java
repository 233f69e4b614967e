package com.ibm.nodejstools.eclipse.core.internal.project.listeners;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import tern.EcmaVersion;
import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.ITernProjectLifecycleListener;
import tern.eclipse.ide.core.ITernProjectLifecycleListenerProvider;
import tern.server.ITernModule;
import tern.server.ITernModuleConfigurable;
import tern.server.TernPlugin;
import tern.utils.TernModuleHelper;

/**
 * Remembers each project's ECMAScript version and updates JSHint's esnext option when a save
 * changes that version.
 */
public class SyncProjectEcmaVersionWithJsHintValidation implements ITernProjectLifecycleListener,
		ITernProjectLifecycleListenerProvider {

	// fields used by Tern
	private static final String PLUGINS_FIELD_NAME = "plugins";
	private static final String LIBS_FIELD_NAME = "libs";

	/**
	 * Shared by all instances and keyed by project; handleEvent is synchronized only per instance.
	 */
	private static Map<IProject, EcmaVersion> projectEcmaVersionMap = new HashMap<IProject, EcmaVersion>();

	@Override
	/**
	 * Update JSHint validation with matching level when the project's ecma version has changed
	 */
	public synchronized void handleEvent(IIDETernProject project, LifecycleEventType state) {
		if(state == LifecycleEventType.onSaveBefore) {

			// The first save only records a baseline; JSHint is resynced only on later saves that
			// change the version.
			if(projectEcmaVersionMap.containsKey(project.getProject())) {
				EcmaVersion newEcmaVersion = project.getEcmaVersion();
				if(newEcmaVersion != projectEcmaVersionMap.get(project.getProject())) {
					syncJsHintValidationLevel(project);
					projectEcmaVersionMap.put(project.getProject(), project.getEcmaVersion());
				}
			} else {
				if(projectHasModules(project)) {
					projectEcmaVersionMap.put(project.getProject(), project.getEcmaVersion());
				} else {
					// A project without libs and plugins gets EcmaVersion.get(-1) as its baseline,
					// so its next save always counts as a change.
					projectEcmaVersionMap.put(project.getProject(), EcmaVersion.get(-1));
				}
			}
		} else if(state == LifecycleEventType.onDisposeAfter) {
			// Dropping the entry on dispose keeps the map from holding closed projects.
			projectEcmaVersionMap.remove(project.getProject());
		}
	}

	/**
	 * Get JSHint's config JsonObject from the options of the provided ITernModule
	 * 
	 * @param jsHintModule
	 * @param project
	 * 
	 * @return the config object, or null if there is none
	 */
	private JsonObject getJsHintOptionsObject(ITernModule jsHintModule, IIDETernProject project) {
		if(jsHintModule != null) {
			// Assumes the JSHint module is configurable; any other module type throws
			// ClassCastException here.
			ITernModuleConfigurable configurableJSHintModule = (ITernModuleConfigurable) jsHintModule;
			if(configurableJSHintModule.getOptions() != null) {
				JsonObject optionsObject = configurableJSHintModule.getOptions().asObject();

				if(optionsObject.get(NodejsToolsConstants.JSHINT_CONFIG_ATTR) != null) {
					return optionsObject.get(NodejsToolsConstants.JSHINT_CONFIG_ATTR).asObject();
				}
			}
		}

		return null;
	}

	/**
	 * Sync JSHint esnext config property with the project's ecma version
	 * 
	 * @param project
	 */
	private void syncJsHintValidationLevel(IIDETernProject project) {
		ITernModule jsHintModule = NodejsToolsCoreUtil.getProjectTernModule(project.getProject(), TernPlugin.jshint.getName());

		JsonObject optionsObject = getJsHintOptionsObject(jsHintModule, project);

		if(optionsObject != null) {
			// esnext is true only for ES6; every other version writes false.
			optionsObject.set(NodejsToolsConstants.JSHINT_ESNEXT_ATTR, (project.getEcmaVersion() == EcmaVersion.ES6));
			TernModuleHelper.update(jsHintModule, ((ITernModuleConfigurable) jsHintModule).getOptions(), project);
		}
	}

	/**
	 * Return listener
	 */
	@Override
	public ITernProjectLifecycleListener getListener() {
		return this;
	}

	/**
	 * Returns true if project has tern modules associated or not
	 * 
	 * @param project
	 * @return true if the project has both libs and plugins fields
	 */
	private boolean projectHasModules(IIDETernProject project) {
		// Only a project object that is also a JsonObject is checked; any other type counts as
		// having no modules.
		if(project instanceof JsonObject) {
			JsonObject joProject = (JsonObject) project;
			JsonValue libs = joProject.get( LIBS_FIELD_NAME );
			JsonValue plugins = joProject.get( PLUGINS_FIELD_NAME );

			return libs != null && plugins != null; 
		}

		return false;
	}
}
