/*
 * Stand-in for tern.java: the repository of tern modules that the Node.js tools use.
 */
package tern.eclipse.ide.internal.core;

import java.util.ArrayList;
import java.util.List;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import tern.eclipse.ide.core.IIDETernProject;
import tern.server.ITernModule;
import tern.server.ITernModuleConfigurable;

public class TernRepositoryManager {

	private static final String[] MODULE_NAMES = { "jshint", "node-express", "loopback" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * The module with its options in the project, or null when the repository has no such module.
	 */
	public ITernModule findTernModule(String name, IIDETernProject project) {
		for (String moduleName : MODULE_NAMES) {
			if (moduleName.equals(name)) {
				JsonValue options = ((IDETernProject) project).getPluginOptions(name);
				return new Module(name, options != null && options.isObject() ? options.asObject() : new JsonObject());
			}
		}
		return null;
	}

	List<ITernModule> getModules(IIDETernProject project) {
		List<ITernModule> modules = new ArrayList<ITernModule>();
		for (String moduleName : MODULE_NAMES) {
			modules.add(findTernModule(moduleName, project));
		}
		return modules;
	}

	/**
	 * Those of the modules that the project uses.
	 */
	public List<ITernModule> getCheckedModules(IIDETernProject project, List<ITernModule> modules) {
		List<ITernModule> checked = new ArrayList<ITernModule>();
		for (ITernModule module : modules) {
			if (((IDETernProject) project).getPluginOptions(module.getName()) != null) {
				checked.add(module);
			}
		}
		return checked;
	}

	private static class Module implements ITernModuleConfigurable {
		private final String name;
		private final JsonObject options;

		Module(String name, JsonObject options) {
			this.name = name;
			this.options = options;
		}

		public String getName() {
			return name;
		}

		public JsonObject getOptions() {
			return options;
		}
	}
}
