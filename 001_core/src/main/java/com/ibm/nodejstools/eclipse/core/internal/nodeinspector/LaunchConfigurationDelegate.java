package com.ibm.nodejstools.eclipse.core.internal.nodeinspector;

import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;
import com.ibm.nodejstools.eclipse.core.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.core.utils.CommandUtils;
import com.ibm.nodejstools.eclipse.core.utils.LaunchConfigurationUtil;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;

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

    // Because the command line is a field, one delegate instance must not launch twice at once,
    // and the list is cleared at the start of each launch.
    private List<String> cmdLine = new ArrayList<>();

    public LaunchConfigurationDelegate() {
        super();
    }

    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
        // Remember the current auto-refresh setting so it can be restored
        // when the process terminates.
        final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(ResourcesPlugin.PI_RESOURCES);
        // Getting the value as a Boolean lets the anonymous thread restore it once the process has
        // ended.
        final Boolean autoRefreshValue = prefs.getBoolean("refresh.enabled", false);

        cmdLine.clear();
        cmdLine.add(NodejsToolsCoreUtil.validateNode(NodejsToolsCoreUtil.getNodePath()));

        File program = null;
        // The attribute being false selects node-debug, and true selects node-inspector.
        if (!configuration.getAttribute("attr_node_inspector_program", false)) {
            program = NodejsToolsCoreUtil.getNodeDebugPath();
            if (!validateNodeDebugScript(program))
                throw new IllegalStateException(NLS.bind(Messages.NINSP_ERROR_COULD_NOT_FIND_PROGRAM, "node-debug"));
            cmdLine.add(program.getAbsolutePath());
        } else {
            program = NodejsToolsCoreUtil.getNodeInspectorPath();
            if (!validateInspectorScript(program))
                throw new IllegalStateException(NLS.bind(Messages.NINSP_ERROR_COULD_NOT_FIND_PROGRAM, "node-inspector"));
            cmdLine.add(program.getAbsolutePath());
        }

        // The program name decides every branch below that is specific to node-debug, so it has to
        // match the file name that was validated.
        final String programName = program.getName();

        // Construct node-inspector or node-debug command line from attributes
        cmdLine.add("--debug-port");
        String debugPort = configuration.getAttribute("attr_debugport", "");
        if (debugPort.isEmpty()) {
            cmdLine.add("5858");
        } else {
            cmdLine.add(debugPort);
        }

        cmdLine.add("--web-host");
        String webHost = configuration.getAttribute("attr_webhost", "");
        if (webHost.isEmpty()) {
            cmdLine.add("127.0.0.1");
        } else {
            cmdLine.add(webHost);
        }

        cmdLine.add("--web-port");
        String webPort = configuration.getAttribute("attr_webport", "");
        if (webPort.isEmpty()) {
            cmdLine.add("8080");
        } else {
            cmdLine.add(webPort);
        }

        if (programName.equals("node-debug.js")) {
            if (!configuration.getAttribute("attr_break", true)) {
                cmdLine.add("--no-debug-brk");
            }

            String nodeJSOptions = configuration.getAttribute("attr_nodejs_options", "");
            if (!nodeJSOptions.isEmpty()) {
                cmdLine.add("--nodejs");
                // The options are split on single spaces, so quoted arguments that contain spaces
                // break apart, and a double space gives an empty argument.
                String[] options = nodeJSOptions.split(" ");
                for (String option : options) {
                    cmdLine.add(option);
                }
            }

            if (configuration.getAttribute("attr_cli", false)) {
                cmdLine.add("--cli");
            }
        }
        if (configuration.getAttribute("attr_liveedit", true)) {
            cmdLine.add("--save-live-edit");
            if (!autoRefreshValue) {
                // If we're editing a file, we automatically need "Refresh using native hooks or polling" in order
                // for the "Save Live Edit" capability to work. The original setting is restored
                // when the process terminates.
                prefs.putBoolean(ResourcesPlugin.PREF_AUTO_REFRESH, true);
            }
        }

        if (!configuration.getAttribute("attr_preload", true)) {
            cmdLine.add("--no-preload");
        }

        if (!configuration.getAttribute("attr_inject_network", true)) {
            cmdLine.add("--no-inject.network");
        }

        if (!configuration.getAttribute("attr_inject_profiles", true)) {
            cmdLine.add("--no-inject.profiles");
        }

        if (!configuration.getAttribute("attr_inject_console", true)) {
            cmdLine.add("--no-inject.console");
        }

        String hiddenFiles = configuration.getAttribute("attr_hidden_files", "");
        if (!hiddenFiles.isEmpty()) {
            String[] files = hiddenFiles.split(" ");
            for (String option : files) {
                cmdLine.add("--hidden");
                cmdLine.add(option);
            }
        }

        int stackFrames = configuration.getAttribute("attr_stack_frames", 50);
        // 50 is treated as the default, and the flag is passed only for other values.
        if (stackFrames != 50) {
            cmdLine.add("--stack-trace-limit");
            cmdLine.add(Integer.toString(stackFrames));
        }

        String sslKey = configuration.getAttribute("attr_ssl_key", "");
        if (!sslKey.isEmpty()) {
            cmdLine.add("--ssl-key");
            cmdLine.add(sslKey);
        }
        String sslCert = configuration.getAttribute("attr_ssl_cert", "");
        if (!sslCert.isEmpty()) {
            cmdLine.add("--ssl-cert");
            cmdLine.add(sslCert);
        }

        String mainJSFile = "";
        // Only node-debug takes the main JS file as a parameter
        if (programName.equals("node-debug.js")) {
            // Construct parameter with the path of the main JavaScript file.
            mainJSFile = configuration.getAttribute("attr_script", "");
            mainJSFile = LaunchConfigurationUtil.resolveValue(mainJSFile);
            cmdLine.add(mainJSFile);

            String scriptOptions = configuration.getAttribute("attr_script_options", "");
            if (!scriptOptions.isEmpty()) {
                String[] options = scriptOptions.split(" ");
                for (String option : options) {
                    cmdLine.add(option);
                }
            }
        }

        File workingPath = null;

        // The working directory used to run the Node program, falling back to the project.
        String workingDirectory = configuration.getAttribute("attr_run_working_directory", "");
        // An empty working directory falls back to the project attribute, and if that is empty
        // too, workingPath stays null.
        if (workingDirectory.equals("")) {
            workingDirectory = configuration.getAttribute("attr_app_project", "");
        }

        if (workingDirectory.length() > 0) {
            workingDirectory = LaunchConfigurationUtil.resolveValue(workingDirectory);
            if (workingDirectory != null) {
                workingPath = new File(workingDirectory);
            }
        }

        String[] cmds = new String[0];
        cmds = cmdLine.toArray(cmds);

        if (NodejsToolsCoreUtil.isWindows()) {
            // On Windows the backslashes are doubled and the path is wrapped in percent signs, so
            // that it works as the wildcard pattern passed to the child process lookup. For
            // example, C:\a.js becomes %C:\\a.js%.
            mainJSFile = mainJSFile.replaceAll("\\\\", "\\\\\\\\");
            mainJSFile = "%" + mainJSFile + "%";
        }

        final String file = mainJSFile;
        // This thread is not a daemon, so it keeps the JVM alive until the launched process ends
        // and auto-refresh has been restored.
        final Process p = DebugPlugin.exec(cmds, workingPath);
        monitor.beginTask("Node Inspector Process", -1);
        final IProcess runningProc = DebugPlugin.newProcess(launch, p, "Node Inspector Process", NodejsToolsCoreUtil
                .getDefaultAttributes());

        // Create a new thread to wait for process termination to do the temporary auto-refresh cleanup
        final Thread processKillerThread = new Thread(new Runnable() {

            public void run() {
                //If running node-debug, need to find and kill the PID.
                try {
                    if (programName.equals("node-debug.js")) {
                        // The two-second wait gives node-debug time to start so that the PID
                        // lookup can find it; if the lookup finds nothing, the children are never
                        // tracked.
                        TimeUnit.MILLISECONDS.sleep(2000); //give node a few seconds to launch

                        String pattern = "node-debug.js"; //$NON-NLS-1$
                        if (NodejsToolsCoreUtil.isWindows()) {
                            // wrap the pattern in wildcards
                            pattern = "%" + pattern + "%";
                        }
                        final String pid = CommandUtils.getPID(pattern);

                        if (pid != null) {

                            Thread getChildrenProcesses = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    final List<String> finalChildrenList = new ArrayList<String>();
                                    List<String> newChildrenList = new ArrayList<String>();

                                    while (!runningProc.isTerminated()) {
                                        // NI needs 3 levels deep to be terminated: ex bin/node-debug.js
                                        // first level-> bin/inspector.js, second level -> 'main JS file', 
                                        if (finalChildrenList.isEmpty()) { // fill in the first two levels (first run)
                                            // Index 0 holds the inspector child and index 1 the
                                            // main script child, and later levels are gathered
                                            // from index 1.
                                            finalChildrenList.add(CommandUtils.getDebuggerChildrenProcesses(pid, "inspector.js"));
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
                                                int exit = CommandUtils.terminateProcessById(childPID, false, true);
                                                if (exit != 0) {
                                                    NodejsToolsCorePlugin.logError(NLS.bind(Messages.ERROR_WHILE_TERMINATING_PID, childPID, exit));
                                                }
                                            }
                                        }
                                }
                            });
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
        processKillerThread.setDaemon(false);
        processKillerThread.start();

        monitor.done();
    }

    private Boolean validateInspectorScript(File scriptFile) {
        // Validation rules:
        // *Must not be null
        // *Must be called inspector.js
        // *Must exist
        if (scriptFile == null || !scriptFile.getName().equals("inspector.js") || !scriptFile.exists()) {
            return false;
        }
        return true;
    }

    private Boolean validateNodeDebugScript(File scriptFile) {
        // Validation rules:
        // *Must not be null
        // *Must be called node-debug.js
        // *Must exist
        if (scriptFile == null || !scriptFile.getName().equals("node-debug.js") || !scriptFile.exists()) {
            return false;
        }
        return true;
    }

}
