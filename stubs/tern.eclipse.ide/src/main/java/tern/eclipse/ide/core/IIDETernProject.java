/*
 * Stand-in for tern.java: the tern project of an Eclipse project, kept in its .tern-project file.
 */
package tern.eclipse.ide.core;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import tern.EcmaVersion;
import tern.TernException;
import tern.scriptpath.ITernScriptPath.ScriptPathsType;
import tern.server.ITernModule;

public interface IIDETernProject {

	IProject getProject();

	String getName();

	EcmaVersion getEcmaVersion();

	void setEcmaVersion(EcmaVersion ecmaVersion);

	/**
	 * Every module of the repository, with this project's options for those it uses.
	 */
	List<ITernModule> getAllModules() throws TernException;

	void removeExternalScriptPaths(String id);

	/**
	 * Adds a script path under the identifier and saves the project.
	 */
	void addExternalScriptPath(IResource resource, ScriptPathsType type, String external, String[] exclusionPatterns, String id) throws IOException;

	/**
	 * Tells the listeners, then writes the .tern-project file.
	 */
	void save() throws IOException;
}
