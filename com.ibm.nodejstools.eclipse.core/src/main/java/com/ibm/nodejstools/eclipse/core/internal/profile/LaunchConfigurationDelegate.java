package com.ibm.nodejstools.eclipse.core.internal.profile;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;
import com.ibm.nodejstools.eclipse.core.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.core.utils.CommandUtils;
import com.ibm.nodejstools.eclipse.core.utils.LaunchConfigurationUtil;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.osgi.util.NLS;

/**
 * Runs the appmetrics health center launcher on a main file and ends leftover appmetrics processes
 * when the launcher exits.
 */
public class LaunchConfigurationDelegate implements ILaunchConfigurationDelegate {

    /**
     * This pattern is matched against process command lines together with the main file, so only
     * an appmetrics process that runs this launch's main file is picked.
     */
    private static final String HEALTHCENTER_PROCESS_NAME_REGEX = "appmetrics"; //$NON-NLS-1$

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException {

        String mainFile = configuration.getAttribute(NodejsToolsConstants.NODE_HC_FILE_PATH, ""); //$NON-NLS-1$
        mainFile = LaunchConfigurationUtil.resolveValue(mainFile);
        final String profiledFile = mainFile;

        final Process profileProcess = createCommandLineProcess(mainFile);
        monitor.beginTask(NLS.bind(Messages.NODEJS_HEALTH_CENTER_PROCESS_MESSAGE, new String[] { mainFile }), IProgressMonitor.UNKNOWN);
        DebugPlugin.newProcess(launch, profileProcess, NLS.bind(Messages.NODEJS_HEALTH_CENTER_PROCESS_MESSAGE,
                new String[] { mainFile }), NodejsToolsCoreUtil.getDefaultAttributes());

        // a final value should be used for inner class
        Thread processKillerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // wait for the profileProcess to end
                    profileProcess.waitFor();
                    // then kill the health center process to clean up stale processes

                    // A quoted shell word, so spaces in the path stay in the pattern.
                    String finalRegEx = "'" + HEALTHCENTER_PROCESS_NAME_REGEX + ".*" + profiledFile + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                    // for Windows, we have to wrap the regex between %%
                    if (NodejsToolsCoreUtil.isWindows()) {
                        // On Windows the lookup needs the pattern between % signs, giving
                        // "%appmetrics%C:\\app\\main.js%".
                        finalRegEx = "%" + HEALTHCENTER_PROCESS_NAME_REGEX + "%" + profiledFile.replaceAll("\\\\", "\\\\\\\\") + "%"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    }

                    // Only one PID is returned, so at most one matching process is ended per
                    // launch: the newest one that runs the main file.
                    String pid = CommandUtils.getPID(finalRegEx);

                    if (pid != null) {
                        CommandUtils.terminateProcessById(pid, false, true);
                    }

                } catch (InterruptedException e) {
                    NodejsToolsCorePlugin.logError("Error waiting for process termination", e); //$NON-NLS-1$
                }
            }
        });

        // Non-daemon, so the cleanup can finish during shutdown.
        processKillerThread.setDaemon(false);
        processKillerThread.start();
        // Completes at once, since the wait happens on the separate thread.
        monitor.done();
    }

    // Starts the health center launcher with the given main file
    public static Process createCommandLineProcess(String mainFile) throws CoreException {
        File workingPath = getWorkingPath(mainFile);

        String[] envp = getEnvironmentVariables();
        String[] cmds = contructCommandLineArray(mainFile);
        return DebugPlugin.exec(cmds, workingPath, envp);
    }

    public static File getWorkingPath(String mainFile) {
        File launchFile = new File(mainFile);

        File workingPath = null;
        if (launchFile.isDirectory()) {
            workingPath = launchFile;
        } else {
            workingPath = launchFile.getParentFile();
        }
        return workingPath;
    }

    private static String[] getEnvironmentVariables() throws CoreException {
        int idx = 0;

        // The size 5 must match the number of variables set below.
        String[] envp = new String[5];
        envp[idx] = getEnvVariableEqualsString(NodejsToolsConstants.FIND_NODE_SYSTEM_PATH_ENV_VAR);
        // On Mac, also add /usr/local/bin to the PATH
        if (NodejsToolsCoreUtil.isMacOS()) {
            envp[idx] = envp[idx] + ":/usr/local/bin"; //$NON-NLS-1$
        }

        idx++;
        envp[idx++] = getEnvVariableEqualsString("APPDATA"); //$NON-NLS-1$
        envp[idx++] = getEnvVariableEqualsString("TEMP"); //$NON-NLS-1$
        envp[idx++] = getEnvVariableEqualsString("TMP"); //$NON-NLS-1$
        envp[idx++] = getEnvVariableEqualsString("SystemDrive"); //$NON-NLS-1$

        return envp;
    }

    private static String[] contructCommandLineArray(String mainFile) {
        List<String> cmdLine = new ArrayList<String>();

        String nodePath = NodejsToolsCoreUtil.validateNode(NodejsToolsCoreUtil.getNodePath());

        cmdLine.add(findHealthCenter(nodePath));
        // The main file goes straight to the launcher as its only argument.
        cmdLine.add(mainFile);

        return cmdLine.toArray(new String[0]);
    }

    private static String getEnvVariableEqualsString(String envvarName) {
        String envvarValue = System.getenv(envvarName);
        if (envvarValue == null) {
            envvarValue = ""; //$NON-NLS-1$
        }
        return envvarName + "=" + envvarValue; //$NON-NLS-1$
    }

    public static String getHealthCenterFileName() {
        if (NodejsToolsCoreUtil.isWindows()) {
            return NodejsToolsConstants.NODE_HC_CMD;
        }
        return NodejsToolsConstants.NODE_HC;
    }

    public static String findHealthCenter(String nodePath) {
        String healthCenterFileName = getHealthCenterFileName();
        // Looks for node-hc beside the selected node first; for example "/usr/bin/node" gives
        // "/usr/bin/node-hc".
        String healthCenterPath = nodePath.substring(0, nodePath.lastIndexOf(File.separator) + 1) + healthCenterFileName;
        File healthCenterFile = new File(healthCenterPath);
        if (healthCenterFile.exists()) {
            return healthCenterFile.getAbsolutePath();
        }

        String path = System.getenv(NodejsToolsConstants.FIND_NODE_SYSTEM_PATH_ENV_VAR);
        String[] paths = path.split("" + File.pathSeparatorChar, 0); //$NON-NLS-1$
        List<String> directories = new ArrayList<String>();
        for (String p : paths) {
            directories.add(p);
        }
        if (NodejsToolsCoreUtil.isMacOS()) {
            directories.add(NodejsToolsConstants.FIND_NODE_SYSTEM_PATH_CONSTANTS_NODE_MAC_LOCATION);
        }

        for (String directory : directories) {
            healthCenterFile = new File(directory, healthCenterFileName);
            if (healthCenterFile.exists()) {
                return healthCenterFile.getAbsolutePath();
            }
        }

        // As a last resort, use the location of the selected 'node' exe if it is symbolic.
        if (!NodejsToolsCoreUtil.isWindows()) {
            Path symbolicLinkNodePath = Paths.get(nodePath);
            if (Files.isSymbolicLink(symbolicLinkNodePath)) {

                try {
                    // A relative link target resolves against the directory of the link.
                    Path nodeSymLinkTarget = symbolicLinkNodePath.resolveSibling(Files.readSymbolicLink(symbolicLinkNodePath));
                    Path hcFilePath = nodeSymLinkTarget.resolveSibling(healthCenterFileName);
                    healthCenterFile = hcFilePath.toFile();
                    if (healthCenterFile.exists()) {
                        return healthCenterFile.getAbsolutePath();
                    }
                } catch (IOException e) {
                    // A link that cannot be read is only logged, and the search then falls through
                    // to the exception.
                    NodejsToolsCorePlugin.logError("Unable to read symbolic link " + symbolicLinkNodePath, e); //$NON-NLS-1$
                }
            }
        }

        throw new IllegalStateException("Could not find HealthCenter."); //$NON-NLS-1$
    }
}
