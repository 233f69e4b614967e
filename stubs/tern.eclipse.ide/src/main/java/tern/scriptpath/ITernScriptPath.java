/*
 * Stand-in for tern.java: a path of scripts that tern reads.
 */
package tern.scriptpath;

public interface ITernScriptPath {

	enum ScriptPathsType {
		PROJECT
	}
}
