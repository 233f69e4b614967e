package com.ibm.nodejstools.eclipse.core.internal.npm;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;
import com.ibm.nodejstools.eclipse.core.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.core.utils.CommandUtils;
import com.ibm.nodejstools.eclipse.core.utils.LaunchConfigurationUtil;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;
import com.ibm.nodejstools.eclipse.core.utils.PackageJsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.osgi.util.NLS;

/**
 * Eclipse launch delegate that runs npm with the configured command in the working directory and,
 * for "start", tracks and ends the spawned node processes.
 */
public class NpmLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException {
        String workingDirectory = configuration.getAttribute(NodejsToolsConstants.NPM_ATTR_RUN_WORKING_DIRECTORY, ""); //$NON-NLS-1$
        if (workingDirectory != null) {
            workingDirectory = LaunchConfigurationUtil.resolveValue(workingDirectory);
        }

        String command = configuration.getAttribute(NodejsToolsConstants.COMMAND, ""); //$NON-NLS-1$
        String npmArguments = configuration.getAttribute(NodejsToolsConstants.NPM_ATTR_NPM_ARGUMENTS, ""); //$NON-NLS-1$
        boolean isVerbose = configuration.getAttribute(NodejsToolsConstants.NPM_ATTR_NPM_VERBOSE, true);
        boolean isGlobal = configuration.getAttribute(NodejsToolsConstants.NPM_ATTR_NPM_GLOBAL, false);

        // The working directory, or the parent of the file it names, is turned into a path and
        // matched against the workspace to find the project folder. Without one there is no path.
        File workingPath = getWorkingPath(workingDirectory);
        IPath workingDirPath = workingPath == null ? null : new Path(workingPath.getPath());

        // get the project property from launch configuration window; an empty name means none
        String projectName = configuration.getAttribute(NodejsToolsConstants.NPM_ATTR_RUN_PROJECT, ""); //$NON-NLS-1$
        IProject eclipseProj = projectName.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

        IContainer workingDirEclipseFolder = null;
        if (workingDirPath != null && eclipseProj != null && eclipseProj.getLocation() != null) {
            // A project that does not exist has no location, so it is looked up from the
            // workspace root instead.
            workingDirEclipseFolder = (IContainer) eclipseProj.findMember(workingDirPath.makeRelativeTo(eclipseProj.getLocation()));
        } else if (workingDirPath != null) {
            workingDirEclipseFolder = (IContainer) ResourcesPlugin.getWorkspace().getRoot()
                    .findMember(workingDirPath.makeRelativeTo(ResourcesPlugin.getWorkspace().getRoot().getLocation()));
        }

        final Process p = createCommandLineProcess(workingDirectory, command, npmArguments, isVerbose, isGlobal);
        monitor.beginTask(NodejsToolsConstants.NPM_PROCESS_MESSAGE, IProgressMonitor.UNKNOWN);

        final IProcess runningProc = DebugPlugin.newProcess(launch, p, NodejsToolsConstants.NPM_PROCESS_MESSAGE + command,
                NodejsToolsCoreUtil.getDefaultAttributes());

        // Only "start" returns at once with a background cleanup thread; every other command
        // blocks this launch until npm exits.
        if (command.equals(NodejsToolsConstants.NPM_START)) {
            String startCommand = null;
            boolean commandContainsNode = false;

            // A working directory outside the workspace has no folder, and so no package.json to read.
            IFile packageJsonFile = workingDirEclipseFolder == null ? null : workingDirEclipseFolder.getFile(new Path(NodejsToolsConstants.PACKAGE_JSON));
            if (packageJsonFile != null && packageJsonFile.isAccessible()) {
                startCommand = PackageJsonParser.getScriptCommand(packageJsonFile, NodejsToolsConstants.START_COMMAND_ATTRIBUTE_NAME);
            }

            // this code allows us to kill the processes if started with the 'node' command only
            if (startCommand != null && startCommand.startsWith(NodejsToolsConstants.NODE)) {
                commandContainsNode = true;
            } else {
                // A start script not beginning with "node" gets no PID tracking, and the method
                // returns before the project refresh and monitor.done().
                return;
            }

            if (NodejsToolsCoreUtil.isWindows()) {
                // this code is only reached when command started with 'node'
                // since command is wrapped between %% for the PID lookup, all spaces
                // need to be duplicated
                startCommand = startCommand.replaceAll(" ", "  "); //$NON-NLS-1$ //$NON-NLS-2$
                // For example "node app.js" becomes "%node  app.js%" once the space is doubled and
                // the text is wrapped.
                startCommand = "%" + startCommand + "%"; //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                // elsewhere only what is after 'node' is used as the pattern
                // this code is only reached when command started with 'node'
                startCommand = startCommand.substring(startCommand.indexOf(NodejsToolsConstants.NODE) + 4);
                // The text after "node" keeps its leading space, so "node ." leaves exactly " .".
                if (startCommand.equals(" .")) { //$NON-NLS-1$
                    // special case for
                    // node .
                    // the pattern is anchored to the end of the command line
                    startCommand = "' .'$"; //$NON-NLS-1$
                } else {
                    // escape characters are preserved so the pattern still
                    // matches the command line
                    startCommand = startCommand.replaceAll("\\ ", "\\\\ "); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }

            // a final value should be used for inner class
            final String pattern = startCommand;
            final boolean nodeCommand = commandContainsNode;
            Thread processKillerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // give some time for the process to start fully
                        TimeUnit.MILLISECONDS.sleep(2000);
                        // The PID is looked up by command-line pattern after the delay, so a
                        // process that has not started yet, or already exited, yields null and no
                        // cleanup.
                        String pid = CommandUtils.getPID(pattern);

                        if (nodeCommand && pid != null) {
                            // Create a thread to collect the child processes PIDs
                            Thread getChildrenProcesses = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<String> finalChildrenList = new ArrayList<String>();
                                    List<String> newChildrenList = new ArrayList<String>();
                                    // Children are polled once a second for as long as the npm
                                    // process runs, so short-lived children can be missed between
                                    // polls.
                                    while (!runningProc.isTerminated()) {
                                        // An empty list means either the first pass or that no
                                        // children were found yet, so it is refilled wholesale
                                        // until something turns up.
                                        if (finalChildrenList.isEmpty()) {
                                            finalChildrenList.addAll(CommandUtils.getAllChildrenProcesses(pid));
                                        } else {
                                            newChildrenList = CommandUtils.getAllChildrenProcesses(pid);

                                            // go thru children process PIDs returned
                                            for (int index = 1; newChildrenList.size() >= index; index++) {
                                                String child = newChildrenList.get(index - 1);
                                                // if we find new child process add to the list for termination later
                                                if (!finalChildrenList.contains(child)){
                                                    finalChildrenList.add(child);
                                                }
                                            }
                                        }
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // close down the processes starting with the last one collected
                                    if (!finalChildrenList.isEmpty()) {
                                        // Walks the list backwards so the most recently found
                                        // children are ended before the earlier ones.
                                        for (int i = finalChildrenList.size(); i > 0; i--) {
                                            String childPID = finalChildrenList.get(i-1);
                                            // A PID may have exited, or been reused, since it was
                                            // collected, so only live ones are terminated.
                                            if (CommandUtils.isProcessAlive(childPID)) {
                                                int exit = CommandUtils.terminateProcessById(childPID, false, true);
                                                if (exit != 0) {
                                                    // A nonzero exit code from the kill is logged, and
                                                    // the loop goes on with the remaining PIDs.
                                                    NodejsToolsCorePlugin.logError(NLS.bind(Messages.ERROR_WHILE_TERMINATING_PID, childPID, exit));
                                                }
                                            }
                                        }
                                    }
                                }
                                });
                            // Non-daemon, so the child cleanup still runs if the workbench starts
                            // shutting down.
                            getChildrenProcesses.setDaemon(false);
                            getChildrenProcesses.start();
                        }
                        // wait for the main parent process
                        p.waitFor();

                        // if parent process is still alive, terminate it
                        if (pid != null && CommandUtils.isProcessAlive(pid)) {
                            CommandUtils.terminateProcessById(pid, false, true);
                        }
                    } catch (InterruptedException e) {
                        NodejsToolsCorePlugin.logError("Error waiting for process termination", e); //$NON-NLS-1$
                    }
                }
            });

            processKillerThread.setDaemon(false);
            processKillerThread.start();
        } else {
            // Polls every 50 ms; interrupts are swallowed, so only process termination ends the
            // wait.
            while (!runningProc.isTerminated()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // ignored, keep waiting
                }
            }
        }

        // Nothing is refreshed when no workspace member matches the working directory.
        IProject proj = workingDirEclipseFolder == null ? null : workingDirEclipseFolder.getProject();
        if (proj != null) {
            // A refresh picks up files npm wrote, such as node_modules and package-lock.json,
            // outside the workspace.
            proj.refreshLocal(IContainer.DEPTH_INFINITE, new SubProgressMonitor(monitor, 1));
        }

        monitor.done();
    }

    // Starts npm with the given command and arguments
    public static Process createCommandLineProcess(String workingDirectory, String command, String npmArguments,
            boolean isVerbose, boolean isGlobal) throws CoreException {
        File workingPath = getWorkingPath(workingDirectory);

        String[] envp = getEnvironmentVariables();
        String[] cmds = contructCommandLineArray(command, npmArguments, isVerbose, isGlobal);
        return DebugPlugin.exec(cmds, workingPath, envp);
    }

    /**
     * A directory is used as is; anything else, including a path that does not exist, falls back
     * to its parent, which is null when there is none.
     */
    public static File getWorkingPath(String workingDirectory) {
        File launchFile = new File(workingDirectory);

        File workingPath = null;
        if (launchFile.isDirectory()) {
            workingPath = launchFile;
        } else {
            workingPath = launchFile.getParentFile();
        }
        return workingPath;
    }

    public static String getNpmFileName() {
        if (NodejsToolsCoreUtil.isWindows()) {
            return NodejsToolsConstants.NPM_CMD;
        }
        return NodejsToolsConstants.NPM;
    }

    private static String[] contructCommandLineArray(String command, String npmArguments, boolean isVerbose,
            boolean isGlobal) {
        List<String> cmdLine = new ArrayList<String>();

        // npm is searched for first beside the node executable, so the selected node and its npm
        // stay paired.
        String nodePath = NodejsToolsCoreUtil.validateNode(NodejsToolsCoreUtil.getNodePath());

        cmdLine.add(findNpm(nodePath));
        cmdLine.add(command);

        try {
            // handle null or the empty string when no arguments given in config
            if (npmArguments != null && !npmArguments.trim().isEmpty()) {

                // arguments are separated by whitespace, split the string and add to command line
                String[] splitArguments = npmArguments.split("\\s+"); //$NON-NLS-1$
                for (String arg : splitArguments) {
                    cmdLine.add(LaunchConfigurationUtil.resolveValue(arg));
                }
            }
        } catch (CoreException e) {
            // remaining arguments that cannot be resolved are skipped
        }

        if (isVerbose) {
            cmdLine.add("-verbose"); //$NON-NLS-1$
        }

        if (isGlobal) {
            cmdLine.add("-g"); //$NON-NLS-1$
        }

        return cmdLine.toArray(new String[0]);
    }

    // put the PATH and a few other variables into env
    private static String[] getEnvironmentVariables() throws CoreException {
        int idx = 0;

        // The size 5 must match the number of variables set below.
        String[] envp = new String[5];
        envp[idx] = getEnvVariableEqualsString(NodejsToolsConstants.FIND_NODE_SYSTEM_PATH_ENV_VAR);
        // On Mac, also add /usr/local/bin to the PATH
        if (NodejsToolsCoreUtil.isMacOS()) {
            // Appends /usr/local/bin so scripts run by npm can find node when the IDE is started
            // without a shell PATH.
            envp[idx] = envp[idx] + ":/usr/local/bin"; //$NON-NLS-1$
        }

        idx++;
        envp[idx++] = getEnvVariableEqualsString("APPDATA"); //$NON-NLS-1$
        envp[idx++] = getEnvVariableEqualsString("TEMP"); //$NON-NLS-1$
        envp[idx++] = getEnvVariableEqualsString("TMP"); //$NON-NLS-1$
        envp[idx++] = getEnvVariableEqualsString("SystemDrive"); //$NON-NLS-1$

        return envp;
    }

    private static String getEnvVariableEqualsString(String envvarName) {
        String envvarValue = System.getenv(envvarName);
        // A missing variable is passed as "NAME=" with an empty value, not left out.
        if (envvarValue == null) {
            envvarValue = ""; //$NON-NLS-1$
        }
        return envvarName + "=" + envvarValue; //$NON-NLS-1$
    }

    public static String findNpm(String nodePath) {
        String npmFileName = getNpmFileName();
        // For example "/opt/node/bin/node" gives "/opt/node/bin/npm"; a path with no separator
        // gives just "npm", relative to the current directory.
        String npmPath = nodePath.substring(0, nodePath.lastIndexOf(File.separator) + 1) + npmFileName;
        File npmFile = new File(npmPath);
        if (npmFile.exists()) {
            return npmFile.getAbsolutePath();
        }

        String path = System.getenv(NodejsToolsConstants.FIND_NODE_SYSTEM_PATH_ENV_VAR);
        // Throws a NullPointerException if PATH is unset.
        String[] paths = path.split("" + File.pathSeparatorChar, 0); //$NON-NLS-1$
        List<String> directories = new ArrayList<String>();
        for (String p : paths) {
            directories.add(p);
        }
        if (NodejsToolsCoreUtil.isMacOS()) {
            directories.add(NodejsToolsConstants.FIND_NODE_SYSTEM_PATH_CONSTANTS_NODE_MAC_LOCATION);
        }

        for (String directory : directories) {
            npmFile = new File(directory, npmFileName);
            if (npmFile.exists()) {
                return npmFile.getAbsolutePath();
            }
        }

        // Unchecked, so it is not turned into a CoreException for the launch framework.
        throw new IllegalStateException("Could not find npm."); //$NON-NLS-1$
    }

}
