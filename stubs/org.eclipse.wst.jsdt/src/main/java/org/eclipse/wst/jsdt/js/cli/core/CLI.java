/*
 * Stand-in for the JSDT CLI runner: runs a command line through the system shell in the project's
 * folder, as a launch whose process is labelled with the command, so its output shows in a
 * console; returns when the command ends.
 */
package org.eclipse.wst.jsdt.js.cli.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.ui.PlatformUI;

public class CLI {

	private final IProject project;
	private final IPath workingDirectory;
	private final CLICommand command;

	/**
	 * A null working directory means the project's folder.
	 */
	public CLI(IProject project, IPath workingDirectory, CLICommand command) {
		this.project = project;
		this.workingDirectory = workingDirectory;
		this.command = command;
	}

	public CLIResult execute(IProgressMonitor monitor) throws CoreException {
		String[] commandLine = Platform.getOS().equals(Platform.OS_WIN32)
				? new String[] { "cmd", "/c", command.toString() } //$NON-NLS-1$ //$NON-NLS-2$
				: new String[] { "/bin/sh", "-c", command.toString() }; //$NON-NLS-1$ //$NON-NLS-2$
		if (PlatformUI.isWorkbenchRunning()) {
			// The debug UI, once started, gives each process of a launch its console.
			DebugUITools.getPreferenceStore();
		}
		IPath folder = workingDirectory != null ? workingDirectory : project.getLocation();
		Process process = DebugPlugin.exec(commandLine, folder.toFile());
		ILaunch launch = new Launch(null, ILaunchManager.RUN_MODE, null);
		DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(IProcess.ATTR_CMDLINE, command.toString());
		IProcess runningProcess = DebugPlugin.newProcess(launch, process, command.getLabel(), attributes);
		runningProcess.setAttribute(IProcess.ATTR_PROCESS_LABEL, command.getLabel());
		while (!runningProcess.isTerminated()) {
			if (monitor != null && monitor.isCanceled()) {
				runningProcess.terminate();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				runningProcess.terminate();
			}
		}
		try {
			return new CLIResult(runningProcess.getExitValue());
		} catch (DebugException e) {
			throw new CoreException(e.getStatus());
		}
	}
}
