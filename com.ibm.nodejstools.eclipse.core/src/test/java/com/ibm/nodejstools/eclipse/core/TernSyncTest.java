/*
 * Checks two listeners that keep the tern project file in step with other settings. Lines of the
 * project's root .jshintignore become exclusion patterns of the "nodejs" script path. The tern
 * ECMAScript version switches JSHint's esnext option while leaving the other JSHint options in
 * place. Each check reads the saved tern project file back.
 */
package com.ibm.nodejstools.eclipse.core;

import static com.ibm.nodejstools.eclipse.core.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import tern.EcmaVersion;
import tern.TernResourcesManager;
import tern.eclipse.ide.core.IIDETernProject;

/**
 * .jshintignore lines as tern exclusions (J14) and the ECMAScript version as JSHint's esnext
 * (J15), through the listeners contributed to tern.
 */
public class TernSyncTest {

	/**
	 * Only the "nodejs" script path's exclusions are collected, in file order, so the lists
	 * compared below are ordered.
	 */
	private static List<String> exclusions(IProject project) throws Exception {
		List<String> patterns = new ArrayList<String>();
		for (JsonValue scriptPath : ternProject(project).get("scriptPaths").asArray()) {
			if ("nodejs".equals(scriptPath.asObject().getString("id", null))) {
				for (JsonValue pattern : scriptPath.asObject().get("exclusionPatterns").asArray()) {
					patterns.add(pattern.asString());
				}
			}
		}
		return patterns;
	}

	@Test
	public void jshintignoreLinesBecomeTernExclusions() throws Exception {
		IProject project = createProject("ignore-app", "com.ibm.nodejstools.eclipse.core.basic");
		try {
			assertEquals(Arrays.asList("**/node_modules/*", "**/bower_components/*"), exclusions(project));

			writeFile(project, ".jshintignore", "/build/\n\n  *.min.js  \nlib/\n*.min.js\n**/node_modules/*\n");
			assertEquals(Arrays.asList("**/node_modules/*", "**/bower_components/*", "**/build/*", "*.min.js", "lib/*"), exclusions(project));

			project.getFolder("sub").create(true, true, null);
			// A .jshintignore in a subfolder is not read; only the one at the project root counts.
			writeFile(project, "sub/.jshintignore", "other.js\n");
			assertFalse(exclusions(project).contains("other.js"));
		} finally {
			delete(project);
		}
	}

	@Test
	public void ecmaVersionSetsJshintEsnext() throws Exception {
		IProject project = createProject("ecma-app", "com.ibm.nodejstools.eclipse.core.basic");
		try {
			IIDETernProject ternProject = TernResourcesManager.getTernProject(project);
			ternProject.setEcmaVersion(EcmaVersion.ES5);
			ternProject.save();
			// The default of true makes a missing esnext key fail this check.
			assertFalse(jshintConfig(project).getBoolean("esnext", true));

			ternProject.setEcmaVersion(EcmaVersion.ES6);
			ternProject.save();
			assertTrue(jshintConfig(project).getBoolean("esnext", false));
			// bitwise staying true shows that only esnext is changed, not the whole JSHint config.
			assertTrue(jshintConfig(project).getBoolean("bitwise", false));
		} finally {
			delete(project);
		}
	}

	private static JsonObject jshintConfig(IProject project) throws Exception {
		return ternProject(project).get("plugins").asObject().get("jshint").asObject().get("config").asObject();
	}
}
