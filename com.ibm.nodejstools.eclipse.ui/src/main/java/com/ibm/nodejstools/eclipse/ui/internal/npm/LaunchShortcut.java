package com.ibm.nodejstools.eclipse.ui.internal.npm;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;

/**
 * Launch shortcut that runs an npm command for the selected resource
 */
public class LaunchShortcut implements ILaunchShortcut {

	@Override
	public void launch(ISelection selection, String mode) {
		try {
			// Throws ClassCastException if the selection is not structured; only the first element
			// is used, and a non-resource element launches nothing.
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof IResource) { // create and start a launch

				IResource res = (IResource) obj;
				launchHelper(res, mode);
			}
		} catch (CoreException e) {
			NodejsToolsUIPlugin.logError(e);

		}
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		try {
			IEditorInput input = editor.getEditorInput();
			if (input instanceof IFileEditorInput) { 
				IFile file = ((IFileEditorInput) input).getFile();
				launchHelper(file, mode);
			}
		} catch (CoreException e) {
			NodejsToolsUIPlugin.logError(e);
		}
	}
	
	/**
	 * Every call saves a fresh configuration, so repeated launches on one resource add new
	 * configurations rather than reusing an old one.
	 */
	public void launchHelper(IResource file, String mode) throws CoreException {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = launchManager.getLaunchConfigurationType(NodejsToolsConstants.NPM_LAUNCH_CONFIGURATION_TYPE_ID);
		ILaunchConfiguration configuration = null;

		configuration = createLaunchConfiguration(type, file);
		String commandString = null;
		commandString = configuration.getAttribute(NodejsToolsConstants.COMMAND, "");
		boolean launched = false;
		
		// Base shortcut commands are always empty, so this dialog always opens for the plain
		// shortcut and never for a subclass with a command.
		if ("".equals(commandString)) {
			// No command is set, so give the user a chance to specify one
			Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			String groupIdentifier = NodejsToolsUIConstants.NPM_LAUNCH_CONFIGURATION_TABGROUP_ID + mode;
			// Run in the dialog launches the configuration itself and returns OK
			launched = DebugUITools.openLaunchConfigurationDialogOnGroup(shell, new StructuredSelection(configuration), groupIdentifier) == Window.OK;
		}
		
		// Re-read after the dialog because the user may have saved a command and closed it; if
		// still empty (cancelled or left blank) or already run from the dialog, nothing is launched.
		commandString = configuration.getAttribute(NodejsToolsConstants.COMMAND, "");
		if (!launched && !"".equals(commandString)) {
			DebugUITools.launch(configuration, mode);
		}
	}

	/**
	 * Method creates the launch configuration
	 * @param type
	 * @param res
	 * @return the saved launch configuration
	 * @throws CoreException
	 */

	private ILaunchConfiguration createLaunchConfiguration(ILaunchConfigurationType type, IResource res) throws CoreException {
		// Example: resource "app" with command "start" gives "app_start"; with no command just
		// "app".
		String configName = getCommand().isEmpty() ? res.getName() : res.getName() + "_" + getCommand();
		// Appends a suffix when the name is already taken, so the saved configuration never
		// clashes with an existing one.
		configName = DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName(configName); // generate unique name

		final IStringVariableManager mgr = VariablesPlugin.getDefault().getStringVariableManager();	
		// Stored as a workspace_loc variable expression so the path is resolved at launch time
		// rather than fixed to a disk location.
		String path = mgr.generateVariableExpression("workspace_loc", res.getFullPath().toString());

		IProject proj = res.getProject();

		// A null container saves the configuration locally in the workspace metadata, not as a
		// file in the project.
		ILaunchConfigurationWorkingCopy workingCopy = type.newInstance(null, configName);

		workingCopy.setAttribute(NodejsToolsConstants.COMMAND, getCommand());
		workingCopy.setAttribute(NodejsToolsConstants.CONSOLE_ENCODING, NodejsToolsConstants.CHARSET_UTF_8);
		workingCopy.setAttribute(NodejsToolsConstants.NPM_ATTR_RUN_WORKING_DIRECTORY, path);
		workingCopy.setAttribute(NodejsToolsConstants.NPM_ATTR_RUN_PROJECT, proj.getName());

		return workingCopy.doSave(); // returns saved launch config

	}

	/**
	 * Will be overridden by subclasses (StartLaunchShortcut for example) - 
	 * will return the appropriate NPM command (e.g., 'start')
	 * @return command
	 */
	public String getCommand() {
		// Empty means no command, which makes launchHelper prompt the user before launching.
		return "";
	}
}
