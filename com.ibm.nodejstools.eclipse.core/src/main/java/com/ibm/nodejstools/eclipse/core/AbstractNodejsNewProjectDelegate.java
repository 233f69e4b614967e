/*
 * Supplies the defaults for a new Node.js project delegate. Subclasses must give the template root
 * URL, JSHint options come as one comma-joined string, and both Tern hooks return null unless
 * overridden.
 */
package com.ibm.nodejstools.eclipse.core;

import java.net.URL;

public abstract class AbstractNodejsNewProjectDelegate {
	public abstract URL getProjectTemplateRootEntry();
	
	public String getJSHintPreferences() {
		// The pairs have no enclosing braces, so the result is the body of a JSON object, not a
		// complete one.
		return "\"bitwise\":true," +
				"\"curly\":true," +
				"\"eqeqeq\":true," + 
				"\"forin\":true," + 
				"\"latedef\":true," +
				"\"maxerr\":100," +
				"\"noarg\":true," +
				"\"node\":true," +
				"\"nonew\":true," +
				"\"esnext\":true";
	}
	
	public String getTernModuleConfig(String moduleName) {
		return null;
	}

	public String[] getAdditionalTernModules() {
		return null;
	}

}
