package com.ibm.nodejstools.eclipse.ui.utils;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.utils.PackageJsonParser;
import com.ibm.nodejstools.eclipse.ui.internal.npm.InstallLaunchShortcut;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Utility methods to make easier some UI plugin tasks.
 */
public class NodejsToolsUiUtils {
	/**
	 * Execute "npm install" on the specified project.
	 * 
	 * @param projectHandle The Eclipse project to install the npm modules
	 *            specified on its package.json
	 */
	public static void launchNpmInstall(IProject projectHandle) throws InvocationTargetException, CoreException {
		InstallLaunchShortcut launcher = new InstallLaunchShortcut();

		// Always targets package.json at the project root, and the handle is passed whether or not
		// the file exists.
		IFile path = projectHandle.getFile(NodejsToolsConstants.PACKAGE_JSON);
		launcher.launchHelper(path, "run"); //$NON-NLS-1$
	}

	/**
	 * This method finds the "main" property of the package.json file and return
	 * associated IFile.
	 * 
	 * @param resource Need this to calculate the project to search for the
	 *            main.js file.
	 * @return the main file, or null if it can't be resolved to an accessible
	 *         .js file.
	 */
	public static IFile getMainJsFile(IResource resource) {
		IFile mainJs = null;

		IFile packageJson = resource.getProject().getFile(NodejsToolsConstants.PACKAGE_JSON);
		if (packageJson != null && packageJson.isAccessible()) {
			String strMainJsFile = PackageJsonParser.getMainFilePath(packageJson);
			if (strMainJsFile != null) {
				// The main path is resolved against the project root. For example, "lib/index.js"
				// gives <project>/lib/index.js.
				mainJs = resource.getProject().getFile(strMainJsFile);

				String extension = mainJs.getFileExtension();
				// A resolved file that is inaccessible or not lowercase .js is dropped. For
				// example, "index" with no extension returns null.
				if (mainJs == null
						|| !mainJs.isAccessible()
						|| extension == null
						|| !(extension.equals(NodejsToolsConstants.JS_EXTENSION)))
				{
					mainJs = null;
				}
			}
		}
		return mainJs;
	}

	/**
	 * Gets the current workbench window shell.
	 * 
	 * @return The shell instance if available; null otherwise.
	 */
	public static Shell getCurrentShell() {
		// Falls back to the first workbench window when none is active. Returns null only when no
		// windows exist.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			if (windows.length > 0) {
				return windows[0].getShell();
			}
		} else {
			return window.getShell();
		}
		return null;
	}
}
