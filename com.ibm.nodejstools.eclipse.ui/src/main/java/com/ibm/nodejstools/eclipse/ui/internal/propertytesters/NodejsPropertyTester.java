/*
 * Answers Eclipse expression property tests about Node.js and npm resources, so menus and commands
 * can be enabled for a selected project, folder or file. test picks a branch by property name and
 * calls private helpers that look for package.json, check its scripts, look up bundles or tern
 * modules, or screen .js files. The project checks differ: isNodejsInit needs package.json
 * directly in the project, while isNpmInit and hasNpmScript search every nested folder. A
 * CoreException from resource access is logged and the test answers false.
 */
package com.ibm.nodejstools.eclipse.ui.internal.propertytesters;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;
import com.ibm.nodejstools.eclipse.core.utils.PackageJsonParser;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class NodejsPropertyTester extends PropertyTester {
	/**
	 * Property names compared with the property argument of test; any other name yields false.
	 */
	private static final String IS_NODEJS_INIT = "isNodejsInit"; //$NON-NLS-1$
	private static final String IS_NPM_INIT = "isNpmInit"; //$NON-NLS-1$
	private static final String IS_PLUGIN_INSTALLED = "isPluginInstalled"; //$NON-NLS-1$
	private static final String HAS_TERN_MODULE_ENABLED = "hasTernModuleEnabled"; //$NON-NLS-1$
	private static final String HAS_NPM_SCRIPT = "hasNpmScript"; //$NON-NLS-1$

	private static final String NODE_MODULES_FOLDER = "node_modules"; //$NON-NLS-1$
	private static final String BOWER_COMPONENTS_FOLDER = "bower_components"; //$NON-NLS-1$

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		try {
			// Check initial conditions
			if (!(receiver instanceof IResource)) {
				return false;
			}

			if (IS_NODEJS_INIT.equals(property)) {
				IResource resource = (IResource) receiver;
				if (resource instanceof IProject) {
					return hasPackageJson((IProject) receiver);
				} else if (resource instanceof IFile) {
					return isValidFile((IFile) receiver);
				} else {
					return false;
				}
			}

			//Check for 'npm' target
			if (IS_NPM_INIT.equals(property)) {
				IResource resource = (IResource) receiver;
				if (resource instanceof IProject) {
					return isPackageJsonExist((IProject) resource);
				} else if (resource instanceof IFolder) {
					return hasPackageJson((IFolder) resource);
				} else if (resource instanceof IFile) {
					return isPackageJson((IFile) resource);
				} else {
					return false;
				}
			} else if (IS_PLUGIN_INSTALLED.equals(property)) {
				// expectedValue is used as the bundle symbolic name; the result is true when that
				// bundle is present in the running platform.
				return Platform.getBundle(expectedValue.toString()) != null;
			} else if (HAS_TERN_MODULE_ENABLED.equals(property)) {
				IResource resource = (IResource) receiver;
				if (resource instanceof IProject) {
					IProject project = (IProject) resource;
					return projectHasModule(project, expectedValue.toString());
				} else {
					return false;
				}
			} else if (HAS_NPM_SCRIPT.equals(property)) {
				// expectedValue names the script; the test passes only if an accessible
				// package.json is found and PackageJsonParser returns a command for that name.
				IFile packageJsonFile = null;
				IResource resource = (IResource) receiver;
				if (resource != null && resource.isAccessible()) {
					if (resource instanceof IProject) {
						packageJsonFile =
								findFileRecursively((IProject) resource, NodejsToolsConstants.PACKAGE_JSON);
					} else if (resource instanceof IFolder) {
						packageJsonFile = (IFile) ((IFolder) resource)
								.findMember(NodejsToolsConstants.PACKAGE_JSON);
					} else if (resource instanceof IFile
							&& NodejsToolsConstants.PACKAGE_JSON.equals(resource.getName())) {
						packageJsonFile = (IFile) resource;
					}
				}

				return packageJsonFile != null
						&& packageJsonFile.isAccessible()
						&& expectedValue != null
						&& (PackageJsonParser.getScriptCommand(packageJsonFile, expectedValue.toString()))
										!= null;
			} else {
				return false;
			}
		} catch (CoreException e) {
			NodejsToolsUIPlugin.logError(e);
		}

		return false;
	}

	private boolean projectHasModule(IProject project, String module) {
		if (module != null) {
			return NodejsToolsCoreUtil.getProjectTernModule(project, module) != null;
		} else {
			return false;
		}
	}

	/**
	 * Checks the container's direct child first, then descends depth-first through members() in
	 * their returned order, returning the first match or null. For example, a project without a
	 * root package.json but with web/package.json returns web/package.json; folders such as
	 * node_modules are searched too.
	 */
	private IFile findFileRecursively(IContainer container, String name) throws CoreException {
		IFile file = container.getFile(new Path(name));
		if (file.exists()) {
			return file;
		}
		for (IResource res : container.members()) {
			if (res instanceof IContainer) {
				file = findFileRecursively((IContainer) res, name);
				if (file != null) {
					return file;
				}
			}
		}
		return null;
	}

	private boolean isPackageJsonExist(IProject project) throws CoreException {
		IFile packageJson = null;
		if (project != null && project.isAccessible()) {
			packageJson = findFileRecursively(project, NodejsToolsConstants.PACKAGE_JSON);
		}
		return packageJson != null && packageJson.isAccessible();
	}

	private boolean hasPackageJson(IContainer container) {
		IResource packageJson = container.findMember(NodejsToolsConstants.PACKAGE_JSON);
		return packageJson != null && packageJson.isAccessible();
	}

	private boolean isPackageJson(IFile file) {
		return file != null
				&& NodejsToolsConstants.PACKAGE_JSON.equals(file.getName())
				&& file.isAccessible();
	}

	/**
	 * Accepts only existing, accessible files with the JS extension whose full path contains
	 * neither folder name.
	 */
	private boolean isValidFile(IFile file) {
		String fileExtension = file.getFileExtension();
		boolean isValid = false;
		if ((fileExtension != null) && (fileExtension.equals(NodejsToolsConstants.JS_EXTENSION)))
		{
			//ignore files under node_modules and bower_components folder
			if (!file.exists() || !file.isAccessible()) {
				return false;
			}
			String filePath = file.getFullPath().toOSString();
			if ((filePath == null)
					|| filePath.contains(NODE_MODULES_FOLDER)
					|| filePath.contains(BOWER_COMPONENTS_FOLDER)) {
				return false;
			}
			return true;
		}
		return isValid;
	}
}
