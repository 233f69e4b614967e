/*
 * Stand-in for tern.java: turns modules on in a tern project, with their options.
 */
package tern.utils;

import java.util.ArrayList;
import java.util.List;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.internal.core.IDETernProject;
import tern.server.ITernModule;
import tern.server.ITernModuleConfigurable;

public class TernModuleHelper {

	/**
	 * The repository holds one module of each type, so every module is its own group.
	 */
	public static List<ITernModule> groupByType(List<ITernModule> modules) {
		return new ArrayList<ITernModule>(modules);
	}

	/**
	 * Turns the module on in the project with the given options, in place of any it had.
	 */
	public static void update(ITernModule module, JsonValue options, IIDETernProject project) {
		((IDETernProject) project).addPlugin(module.getName(), options);
	}

	/**
	 * Turns the module on in the project with the options it has.
	 */
	public static void update(ITernModule module, IIDETernProject project) {
		JsonValue options = module instanceof ITernModuleConfigurable ? ((ITernModuleConfigurable) module).getOptions() : new JsonObject();
		update(module, options, project);
	}
}
