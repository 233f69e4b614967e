/*
 * Stand-in for the JSDT Node.js launch type: runs the default node on the configuration's main
 * file (attr_app_path) in the file's folder, as a process of type Node.js.
 */
package org.eclipse.wst.jsdt.js.node;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeInstall;
import org.eclipse.wst.jsdt.core.runtime.JSRuntimeManager;

public class NodeLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

	static final String ATTR_APP_PATH = "attr_app_path"; //$NON-NLS-1$

	/**
	 * The mode and the monitor are ignored here, so a debug launch only runs node, while the JSDT
	 * delegate starts a debug session in debug mode.
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		IJSRuntimeInstall node = JSRuntimeManager.getDefaultRuntimeInstall(JSRuntimeManager.NODE_RUNTIME_TYPE);
		if (node == null) {
			throw new CoreException(Status.error("No Node.js runtime is set up.")); //$NON-NLS-1$
		}
		File mainFile = new File(VariablesPlugin.getDefault().getStringVariableManager()
				.performStringSubstitution(configuration.getAttribute(ATTR_APP_PATH, ""))); //$NON-NLS-1$
		String[] commandLine = { node.getInstallLocation().getAbsolutePath(), mainFile.getAbsolutePath() };
		Process process = DebugPlugin.exec(commandLine, mainFile.getParentFile());
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(IProcess.ATTR_PROCESS_TYPE, "Node.js"); //$NON-NLS-1$
		IProcess runningProcess = DebugPlugin.newProcess(launch, process, mainFile.getName(), attributes);
		runningProcess.setAttribute(IProcess.ATTR_CMDLINE, String.join(" ", commandLine)); //$NON-NLS-1$
	}
}
