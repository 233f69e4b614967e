/*
 * Launches node-debug or node-inspector as a debug process. It builds the command line from launch
 * configuration attributes and starts it through DebugPlugin. It then starts a non-daemon watcher
 * thread that waits for the process to end and restores the workspace auto-refresh preference,
 * which live edit may have turned on. For node-debug, the watcher also finds the script's PID. It
 * starts a second thread that polls for child processes once per second and terminates them, last
 * found first, once the launched process has ended.
 */
package com.ibm.nodejstools.eclipse.core.internal.nodeinspector;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;
import com.ibm.nodejstools.eclipse.core.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.core.utils.CommandUtils;
import com.ibm.nodejstools.eclipse.core.utils.LaunchConfigurationUtil;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsPreferencesConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.osgi.util.NLS;

@SuppressWarnings({"restriction", "nls"})
public class LaunchConfigurationDelegate implements ILaunchConfigurationDelegate {

    // Instance state that is cleared at the start of each launch and rebuilt; the array handed to
    // exec is a snapshot of it.
    private List<String> cmdLine = new ArrayList<>();

    public LaunchConfigurationDelegate() {
        super();
    }

    // Builds the arguments in this order: node executable, script, debug port, web host, web port,
    // node-debug-only options, inspector options, and finally, for node-debug, the main script and
    // its options.
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
        // Remember the current auto-refresh setting so it can be restored
        // when the process terminates.
        final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(ResourcesPlugin.PI_RESOURCES);
        // Captured before any change so the watcher thread can write the original value back after
        // the process ends.
        final Boolean autoRefreshValue = prefs.getBoolean(ResourcesPlugin.PREF_AUTO_REFRESH, false);

        cmdLine.clear();
        // The validated node path is always the first element, the executable that exec runs.
        cmdLine.add(NodejsToolsCoreUtil.validateNode(NodejsToolsCoreUtil.getNodePath()));

        File program = null;
        // False, the default, selects node-debug; true selects node-inspector. Either script must
        // exist under its expected file name, or an IllegalStateException stops the launch.
        if (!configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_NODE_INPECTOR_PROGRAM, false)) {
            program = NodejsToolsCoreUtil.getNodeDebugPath();
            if (!validateNodeDebugScript(program))
                throw new IllegalStateException(NLS.bind(Messages.NINSP_ERROR_COULD_NOT_FIND_PROGRAM, NodejsToolsConstants.NODE_DEBUG));
            cmdLine.add(program.getAbsolutePath());
        } else {
            program = NodejsToolsCoreUtil.getNodeInspectorPath();
            if (!validateInspectorScript(program))
                throw new IllegalStateException(NLS.bind(Messages.NINSP_ERROR_COULD_NOT_FIND_PROGRAM, NodejsToolsConstants.NODE_INSPECTOR));
            cmdLine.add(program.getAbsolutePath());
        }

        // Used below to decide whether the node-debug-only options, the main script and PID
        // tracking apply.
        final String programName = program.getName();

        // Construct node-inspector or node-debug command line from attributes
        cmdLine.add(NodejsToolsConstants.NINSP_OPT_GENERAL_DEBUG_PORT);
        // An empty attribute falls back to the default constant; web host and web port follow the
        // same rule.
        String debugPort = configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_DEBUG_PORT, "");
        if (debugPort.isEmpty()) {
            cmdLine.add(NodejsToolsConstants.NINSP_DEFAULT_DEBUG_PORT);
        } else {
            cmdLine.add(debugPort);
        }

        cmdLine.add(NodejsToolsConstants.NINSP_OPT_GENERAL_WEB_HOST);
        String webHost = configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_WEB_HOST, "");
        if (webHost.isEmpty()) {
            cmdLine.add(NodejsToolsConstants.NINSP_DEFAULT_WEB_HOST);
        } else {
            cmdLine.add(webHost);
        }

        cmdLine.add(NodejsToolsConstants.NINSP_OPT_GENERAL_WEB_PORT);
        String webPort = configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_WEB_PORT, "");
        if (webPort.isEmpty()) {
            cmdLine.add(NodejsToolsConstants.NINSP_DEFAULT_WEB_PORT);
        } else {
            cmdLine.add(webPort);
        }

        if (programName.equals(NodejsToolsPreferencesConstants.NODE_DEBUG_SCRIPT_NAME)) {
            if (!configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_BREAK, true)) {
                cmdLine.add(NodejsToolsConstants.NINSP_OPT_NODE_DEBUG_NO_DEBUG_BRK);
            }

            String nodeJSOptions = configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_NODEJS_OPTIONS, "");
            if (!nodeJSOptions.isEmpty()) {
                cmdLine.add(NodejsToolsConstants.NINSP_OPT_NODE_DEBUG_NODEJS);
                // Splits on single spaces, so "--a  --b" with two spaces yields "--a", "", "--b",
                // and a quoted value containing spaces is split apart too.
                String[] options = nodeJSOptions.split(" ");
                for (String option : options) {
                    cmdLine.add(option);
                }
            }

            if (configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_CLI, false)) {
                cmdLine.add(NodejsToolsConstants.NINSP_OPT_NODE_DEBUG_CLI);
            }
        }
        // Live edit is on by default. Auto-refresh is forced on only when it was off, and the
        // watcher thread restores the captured value.
        if (configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_LIVE_EDIT, true)) {
            cmdLine.add(NodejsToolsConstants.NINSP_OPT_NODE_INSPECTOR_LIVE_EDIT);
            if (!autoRefreshValue) {
                // If we're editing a file, we automatically need "Refresh using native hooks or polling" in order
                // for the "Save Live Edit" capability to work. The original setting is restored
                // when the process terminates.
                prefs.putBoolean(ResourcesPlugin.PREF_AUTO_REFRESH, true);
            }
        }

        if (!configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_PRELOAD, true)) {
            cmdLine.add(NodejsToolsConstants.NINSP_OPT_NODE_INSPECTOR_NO_PRELOAD);
        }

        if (!configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_INJECT_NETWORK, true)) {
            cmdLine.add(NodejsToolsConstants.NINSP_OPT_NODE_INSPECTOR_NO_INJECT_NETWORK);
        }

        if (!configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_INJECT_PROFILES, true)) {
            cmdLine.add(NodejsToolsConstants.NINSP_OPT_NODE_INSPECTOR_NO_INJECT_PROFILES);
        }

        if (!configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_INJECT_CONSOLE, true)) {
            cmdLine.add(NodejsToolsConstants.NINSP_OPT_NODE_INSPECTOR_NO_INJECT_CONSOLE);
        }

        String hiddenFiles = configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_HIDDEN_FILES, "");
        if (!hiddenFiles.isEmpty()) {
            // Each entry gets its own flag, so "a.js b.js" becomes flag, a.js, flag, b.js.
            String[] files = hiddenFiles.split(" ");
            for (String option : files) {
                cmdLine.add(NodejsToolsConstants.NINSP_OPT_NODE_INSPECTOR_HIDDEN);
                cmdLine.add(option);
            }
        }

        int stackFrames = configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_STACK_FRAMES, NodejsToolsConstants.NINSP_DEFAULT_STACK_FRAMES);
        // The flag is passed only when the value differs from the default.
        if (stackFrames != NodejsToolsConstants.NINSP_DEFAULT_STACK_FRAMES) {
            cmdLine.add(NodejsToolsConstants.NINSP_OPT_NODE_INSPECTOR_STACK_TRACE);
            cmdLine.add(Integer.toString(stackFrames));
        }

        String sslKey = configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_SSL_KEY, "");
        if (!sslKey.isEmpty()) {
            cmdLine.add(NodejsToolsConstants.NINSP_OPT_NODE_INSPECTOR_SSL_KEY);
            cmdLine.add(sslKey);
        }
        String sslCert = configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_SSL_CERT, "");
        if (!sslCert.isEmpty()) {
            cmdLine.add(NodejsToolsConstants.NINSP_OPT_NODE_INSPECTOR_SSL_CERT);
            cmdLine.add(sslCert);
        }

        // Stays empty for node-inspector, in which case the child lookup below is given an empty
        // pattern (or "%%" on Windows).
        String mainJSFile = "";
        // Only node-debug takes the main JS file as a parameter
        if (programName.equals(NodejsToolsPreferencesConstants.NODE_DEBUG_SCRIPT_NAME)) {
            // Construct parameter with the path of the main JavaScript file.
            mainJSFile = configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_SCRIPT, "");
            // Resolves variables in the path before it is passed as an argument.
            mainJSFile = LaunchConfigurationUtil.resolveValue(mainJSFile);
            cmdLine.add(mainJSFile);

            String scriptOptions = configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_SCRIPT_OPTIONS, "");
            if (!scriptOptions.isEmpty()) {
                String[] options = scriptOptions.split(" ");
                for (String option : options) {
                    cmdLine.add(option);
                }
            }
        }

        File workingPath = null;

        // The working directory used to run the Node program, falling back to the project.
        String workingDirectory = configuration.getAttribute(NodejsToolsConstants.NODE_ATTR_RUN_WORKING_DIRECTORY, "");
        // Falls back to the project attribute when no working directory is set. If resolution
        // returns null, workingPath stays null.
        if (workingDirectory.equals("")) {
            workingDirectory = configuration.getAttribute(NodejsToolsConstants.NODE_ATTR_APP_PROJECT, "");
        }

        if (workingDirectory.length() > 0) {
            workingDirectory = LaunchConfigurationUtil.resolveValue(workingDirectory);
            if (workingDirectory != null) {
                workingPath = new File(workingDirectory);
            }
        }

        // Snapshot taken before the Windows escaping below, so that escaping changes only the
        // lookup pattern, not the launched command.
        String[] cmds = cmdLine.toArray(new String[0]);

        if (NodejsToolsCoreUtil.isWindows()) {
            // Doubles each backslash and wraps the path in "%", so C:\app\main.js becomes
            // %C:\\app\\main.js%. It is used only as the pattern for finding the debugger's child
            // process.
            mainJSFile = mainJSFile.replaceAll("\\\\", "\\\\\\\\");
            mainJSFile = "%" + mainJSFile + "%";
        }

        final String file = mainJSFile;
        // Starts the OS process, then registers it with the launch as an IProcess whose
        // termination the child-tracking thread polls.
        final Process p = DebugPlugin.exec(cmds, workingPath);
        monitor.beginTask(NodejsToolsConstants.NINSP_PROCESS_MESSAGE, IProgressMonitor.UNKNOWN);
        final IProcess runningProc = DebugPlugin.newProcess(launch, p, NodejsToolsConstants.NINSP_PROCESS_MESSAGE, NodejsToolsCoreUtil
                .getDefaultAttributes());

        // Create a new thread to wait for process termination to do the temporary auto-refresh cleanup
        final Thread processKillerThread = new Thread(new Runnable() {

            // For node-debug, waits, looks up the script's PID and starts child tracking if it is
            // found; in every case it then blocks on the process. The preference restore after the
            // try runs whether waitFor returns or is interrupted.
            public void run() {
                //If running node-debug, need to find and kill the PID.
                try {
                    if (programName.equals(NodejsToolsPreferencesConstants.NODE_DEBUG_SCRIPT_NAME)) {
                        // Fixed delay before the PID lookup; if node-debug is not yet running,
                        // getPID may find nothing and no tracking thread starts.
                        TimeUnit.MILLISECONDS.sleep(2000); //give node a few seconds to launch

                        String pattern = NodejsToolsPreferencesConstants.NODE_DEBUG_SCRIPT_NAME;
                        if (NodejsToolsCoreUtil.isWindows()) {
                            // wrap the pattern in wildcards
                            pattern = "%" + pattern + "%";
                        }
                        // A null result skips child tracking entirely; the thread still waits for
                        // the process and restores the preference.
                        final String pid = CommandUtils.getPID(pattern);

                        if (pid != null) {

                            Thread getChildrenProcesses = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    final List<String> finalChildrenList = new ArrayList<String>();
                                    List<String> newChildrenList = new ArrayList<String>();

                                    // Polls once per second until the launch's IProcess reports
                                    // termination, collecting PIDs along the way.
                                    while (!runningProc.isTerminated()) {
                                        // NI needs 3 levels deep to be terminated: ex bin/node-debug.js
                                        // first level-> bin/inspector.js, second level -> 'main JS file', 
                                        if (finalChildrenList.isEmpty()) { // fill in the first two levels (first run)
                                            // The first pass records two entries: the child
                                            // matching the inspector script and the child matching
                                            // the main file. Index 1, the main-file child, is the
                                            // root searched for further descendants on later
                                            // passes.
                                            finalChildrenList.add(CommandUtils.getDebuggerChildrenProcesses(pid, NodejsToolsPreferencesConstants.INSPECTOR_SCRIPT_NAME));
                                            finalChildrenList.add(CommandUtils.getDebuggerChildrenProcesses(pid, file));
                                        } else { // get subsequent levels, grandchildren+

                                            newChildrenList = CommandUtils.getAllChildrenProcesses(finalChildrenList.get(1));

                                            // keep adding new children that were not added before !!
                                            for (int index = 1; newChildrenList.size() >= index; index++) {
                                                String child = newChildrenList.get(index - 1);
                                                if (!finalChildrenList.contains(child))
                                                    finalChildrenList.add(child);
                                            }
                                        }
                                        // let it sleep for a while and check again
                                        try {
                                            // An interrupt is printed and polling continues; only
                                            // termination of the launched process ends the loop.
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } // Done
                                    // process termination detected, clean all of them.
                                    if (!finalChildrenList.isEmpty())
                                        for (int i = finalChildrenList.size(); i > 0; i--) {
                                            String childPID = finalChildrenList.get(i - 1);
                                            // Make sure it is alive first !! 
                                            if (CommandUtils.isProcessAlive(childPID)) {
                                                // A non-zero exit code is logged together with the
                                                // PID, and the loop goes on to the remaining
                                                // entries.
                                                int exit = CommandUtils.terminateProcessById(childPID, false, true);
                                                if (exit != 0) {
                                                    NodejsToolsCorePlugin.logError(NLS.bind(Messages.ERROR_WHILE_TERMINATING_PID, childPID, exit));
                                                }
                                            }
                                        }
                                }
                            });
                            // Non-daemon, so the JVM does not exit before the child cleanup
                            // finishes.
                            getChildrenProcesses.setDaemon(false);
                            getChildrenProcesses.start();
                        }
                        //after trying to terminate, just wait for this job to call process.exit(0) from node-debug
                        p.waitFor();
                    } else {
                        //default use process
                        p.waitFor();
                    }
                } catch (InterruptedException e) {
                    NodejsToolsCorePlugin.logError("Error waiting for process termination", e);
                }

                // Restore the original auto-refresh setting
                InstanceScope.INSTANCE.getNode(ResourcesPlugin.PI_RESOURCES).putBoolean(ResourcesPlugin.PREF_AUTO_REFRESH, autoRefreshValue);

            }
        });
        // Non-daemon for the same reason as the tracking thread: the preference restore must run
        // before the JVM can exit.
        processKillerThread.setDaemon(false);
        processKillerThread.start();

        // Reports completion right after the threads start; launch returns without waiting for the
        // process to end.
        monitor.done();
    }

    // Returns false for a null file, a name other than the inspector script name, or a file that
    // does not exist.
    private Boolean validateInspectorScript(File scriptFile) {
        // Validation rules:
        // *Must not be null
        // *Must be called inspector.js
        // *Must exist
        if (scriptFile == null || !scriptFile.getName().equals(NodejsToolsPreferencesConstants.INSPECTOR_SCRIPT_NAME) || !scriptFile.exists()) {
            return false;
        }
        return true;
    }

    // Same checks as validateInspectorScript, but against the node-debug script name.
    private Boolean validateNodeDebugScript(File scriptFile) {
        // Validation rules:
        // *Must not be null
        // *Must be called node-debug.js
        // *Must exist
        if (scriptFile == null || !scriptFile.getName().equals(NodejsToolsPreferencesConstants.NODE_DEBUG_SCRIPT_NAME) || !scriptFile.exists()) {
            return false;
        }
        return true;
    }

}
