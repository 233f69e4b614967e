package com.ibm.nodejstools.eclipse.core.utils;

import static com.ibm.nodejstools.eclipse.core.utils.NodejsToolsPreferencesConstants.*;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;
import com.ibm.nodejstools.eclipse.core.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.core.internal.project.templates.extpts.NodejsNewProjectDelegatesRegistry;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeInstall;
import org.eclipse.wst.jsdt.core.runtime.JSRuntimeManager;

import tern.TernException;
import tern.TernResourcesManager;
import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.server.ITernModule;
import tern.utils.TernModuleHelper;

@SuppressWarnings("restriction")
public class NodejsToolsCoreUtil {

    public static Set<String> getNodejsProjectTemplateIds() {
        return NodejsNewProjectDelegatesRegistry.getNewProjectTemplateIds();
    }

    public static void launchNpmInstall(IProject projectHandle, IProgressMonitor monitor) throws InvocationTargetException, CoreException {
        // Two equal units of work: one for the launch and one for the refresh.
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
        // builds a full path to the launch config based on the current working
        // directory
        final String path = VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression("workspace_loc", projectHandle.getFullPath().toString());

        // gets the npm launch config type
        final ILaunchConfigurationType launchType = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(NodejsToolsConstants.NPM_LAUNCH_CONFIGURATION_TYPE_ID);

        // creates a temp launch configuration for the project
        final ILaunchConfigurationWorkingCopy launch = launchType.newInstance(projectHandle, "npmInstall");

        // modifies the launch configuration
        launch.setAttribute(NodejsToolsConstants.COMMAND, NodejsToolsConstants.NPM_INSTALL);
        // Fixed to UTF-8 so npm output shows correctly whatever the platform default is.
        launch.setAttribute(NodejsToolsConstants.CONSOLE_ENCODING, NodejsToolsConstants.CHARSET_UTF_8);
        // Stored as a variable expression, so it resolves to the project folder when the launch
        // runs.
        launch.setAttribute(NodejsToolsConstants.NPM_ATTR_RUN_WORKING_DIRECTORY, path);
        launch.setAttribute(NodejsToolsConstants.NPM_ATTR_RUN_PROJECT, projectHandle.getName());

        // saves the launch config to disk in order to satisfy the requirements
        // for running a launch
        launch.doSave();

        // run the launch config temp file created above
        launch.launch("run", subMonitor.split(1)); //$NON-NLS-1$

        // delete the launch config once completed
        launch.delete();

        // Refreshes the workspace so it picks up node_modules and the other files npm wrote to
        // disk.
        projectHandle.refreshLocal(IProject.DEPTH_INFINITE, subMonitor.split(1));

    }

    public static File getNodePath() {
        // Null when no default Node.js runtime is set up.
        IJSRuntimeInstall defaultRuntime = JSRuntimeManager.getDefaultRuntimeInstall(NodejsToolsConstants.JSDT_NODE_RUNTIME_TYPE);
        if(defaultRuntime != null) {
            return defaultRuntime.getInstallLocation();
        }
        return null;
    }

    /**
     * Validate a given location is a sane location for the node process.
     *
     * @param nodeFile
     * @return the validated String
     */
    public static String validateNode(File nodeFile) {
        // Fails fast with an unchecked exception rather than returning null, so callers get a
        // usable path or nothing.
        if (nodeFile == null || !nodeFile.exists()) {
            throw new IllegalStateException(Messages.ERROR_COULD_NOT_FIND_NODE);
        }
        return nodeFile.getAbsolutePath();
    }

    public static File getNodeInspectorPath() {
        File file = null;
        // Read from the ui plugin's preference node; an empty default means unset, and then null
        // is returned.
        String nodeInspectorPathPref = Platform.getPreferencesService().getString(NodejsToolsConstants.NODEJS_TOOLS_ECLIPSE_UI_PLUGIN_ID, NODE_INSPECTOR_PATH, "", null); //$NON-NLS-1$
        if(!nodeInspectorPathPref.equals("")){ //$NON-NLS-1$
            file = new File(nodeInspectorPathPref);
        }
        return file;
    }

    public static String findNodeInspectorScript() {
        return findNodeInspectorRelatedScript(INSPECTOR_SCRIPT_NAME);
    }

    public static File getNodeDebugPath() {
        File file = null;
        // Same convention as the inspector path: an empty value gives null.
        String nodeDebugPathPref = Platform.getPreferencesService().getString(NodejsToolsConstants.NODEJS_TOOLS_ECLIPSE_UI_PLUGIN_ID, NODE_DEBUG_PATH, "", null); //$NON-NLS-1$
        if(!nodeDebugPathPref.equals("")){ //$NON-NLS-1$
            file = new File(nodeDebugPathPref);
        }
        return file;
    }

    public static String findNodeDebugScript() {
        return findNodeInspectorRelatedScript(NODE_DEBUG_SCRIPT_NAME);
    }

    /**
     * Find the script file based on the given script name
     * by traversing multiple probable folders
     *
     * @param scriptName
     *            name of the script file we want to find
     * @return the absolute path of the script, or null if not found
     */
    private static String findNodeInspectorRelatedScript (String scriptName) {

        File fNodePath = NodejsToolsCoreUtil.getNodePath();
        String nodePath = ""; //$NON-NLS-1$
        // A null or blank runtime location skips the install-relative guesses, but the platform
        // and PATH searches below still run.
        if (fNodePath != null && ! fNodePath.getPath().equals("")) //$NON-NLS-1$
        {
            nodePath = fNodePath.getAbsolutePath();
            List<String> nodeInspectorScriptPaths = new ArrayList<String>();
            // Cuts the executable name off the path. Example: /opt/node/bin/node becomes
            // /opt/node/bin.
            int lastSlashIndex = nodePath.lastIndexOf( File.separator );
            String nodeBinPath = "";  //$NON-NLS-1$
            if( lastSlashIndex >= 0)
            {
                nodeBinPath = nodePath.substring( 0, lastSlashIndex );

                // probable <node installation folder>/bin/node_modules/npm/node_modules/node-inspector/bin/inspector.js
                nodeInspectorScriptPaths.add(nodeBinPath + File.separator + NODE_INSPECTOR_NODE_MODULES_SEGMENT + File.separator + NODE_INSPECTOR_NPM_SEGMENT
                     + File.separator + NODE_INSPECTOR_NODE_MODULES_SEGMENT + File.separator + NODE_INSPECTOR_NODE_INSPECTOR_SEGMENT + File.separator +
                     NODE_INSPECTOR_BIN_SEGMENT + File.separator + scriptName);
            }
            // next step up the folder hierarchy
            String nodeBinParentPath = "";  //$NON-NLS-1$
            // When the first cut found no separator, nodeBinPath stays empty and this returns -1,
            // so the later candidates are skipped.
            lastSlashIndex = nodeBinPath.lastIndexOf( File.separator );
            if( lastSlashIndex >= 0)
            {
                nodeBinParentPath = nodeBinPath.substring(0, lastSlashIndex );

                // probable <node installation folder>/lib/node_modules/node-inspector/bin/inspector.js
                nodeInspectorScriptPaths.add(nodeBinParentPath + File.separator + NODE_INSPECTOR_LIB_SEGMENT +
                        File.separator + NODE_INSPECTOR_NODE_MODULES_SEGMENT + File.separator + NODE_INSPECTOR_NODE_INSPECTOR_SEGMENT + File.separator +
                        NODE_INSPECTOR_BIN_SEGMENT + File.separator + scriptName);
            }
            // Example: /opt/node/bin/node gives the grandparent /opt here, and the lib candidate
            // is checked under it.
            lastSlashIndex = nodeBinParentPath.lastIndexOf( File.separator );
            if( lastSlashIndex >= 0)
            {
                String nodeBinGrandParentPath = nodeBinParentPath.substring(0, lastSlashIndex );

                // probable <parent of node installation folder>/lib/node_modules/node-inspector/bin/inspector.js
                nodeInspectorScriptPaths.add(nodeBinGrandParentPath + File.separator + NODE_INSPECTOR_LIB_SEGMENT + File.separator + NODE_INSPECTOR_NODE_MODULES_SEGMENT +
                        File.separator + NODE_INSPECTOR_NODE_INSPECTOR_SEGMENT + File.separator + NODE_INSPECTOR_BIN_SEGMENT + File.separator + scriptName);
            }

            // Now, check all the probables to find if any exists
            for (String nodeInspectorScriptPath: nodeInspectorScriptPaths)
            {
                File nodeInspectorScriptFile = new File(nodeInspectorScriptPath);

                if (nodeInspectorScriptFile.exists())
                {
                    return nodeInspectorScriptFile.getAbsolutePath();
                }
            }

        }

        /* If the given script is not found in any of the probable locations try
         * another way, that is to lookup in the path of the platform
         */
        if(isWindows()) // Check the globally installed node modules folder under APPDATA.
        {
            // If APPDATA is unset, the concatenation produces a "null" prefix, so the candidate
            // simply does not exist.
            File inspectorFile = new File(System.getenv(NODE_INSPECTOR_APPDATA_ENV_VARIABLE) +File.separator + NODE_INSPECTOR_NPM_SEGMENT +
                    File.separator + NODE_INSPECTOR_NODE_MODULES_SEGMENT + File.separator + NODE_INSPECTOR_NODE_INSPECTOR_SEGMENT + File.separator +
                    NODE_INSPECTOR_BIN_SEGMENT + File.separator + scriptName);
            if(inspectorFile.exists())
            {
                return inspectorFile.getAbsolutePath();
            }
        }
        else
        {
            // For Mac and Linux, look in ../lib/node_modules/node-inspector/bin relative to where the node symbolic link points.
            Path symbolicLinkNodePath = Paths.get(nodePath);
            // Reached with an empty nodePath when no runtime is set; an empty path is not a
            // symbolic link, so this step is skipped.
            if (Files.isSymbolicLink(symbolicLinkNodePath))
            {
                try
                {
                    // Replace the symbolic link path with where the symbolic link points; a relative
                    // target is relative to the link's folder
                    symbolicLinkNodePath = symbolicLinkNodePath.resolveSibling(Files.readSymbolicLink(symbolicLinkNodePath));
                    // Get the bin folder or ascend one level from the node file.
                    Path binFolderPath = symbolicLinkNodePath.getParent();
                    if (binFolderPath != null) {
                        // Ascend one level again to the Node.js installation folder and append the lib folder to gather the node inspector bin file.
                        Path libFolderPath = binFolderPath.resolveSibling(NODE_INSPECTOR_LIB_SEGMENT);
                        Path nodeInspectorPath = Paths.get(libFolderPath.toString(), NODE_INSPECTOR_NODE_MODULES_SEGMENT, NODE_INSPECTOR_NODE_INSPECTOR_SEGMENT,
                                NODE_INSPECTOR_BIN_SEGMENT, scriptName);
                        File nodeInspectorScriptFile = nodeInspectorPath.toFile();
                        if (nodeInspectorScriptFile.exists())
                        {
                            return nodeInspectorScriptFile.getAbsolutePath();
                        }
                    }
                }
                catch (IOException e)
                {
                    NodejsToolsCorePlugin.logError("Unable to read symbolic link " + symbolicLinkNodePath, e); //$NON-NLS-1$
                }
            }
        }

        // finally look in the system PATH directly
        final String path = System.getenv(NODE_INSPECTOR_PATH_ENV_VARIABLE);
        // Throws NullPointerException if PATH is not set. Empty entries from doubled separators
        // are kept, and new File then resolves them as bare names.
        final String[] paths = path.split(File.pathSeparator, 0);
        List<String> directories = new ArrayList<String>();

        for (final String p : paths) {
            directories.add(p);
        }

        // /usr/local/bin is added on macOS because a GUI-launched Eclipse may not have it on PATH.
        if (isMacOS()) {
            directories.add(NODE_INSPECTOR_USR_LOCAL_BIN_PATH);
        }

        for (String directory : directories)
        {
            // This step looks for the script file directly inside each directory, not under
            // node_modules.
            File nodeInspectorScriptFile = new File(directory, scriptName);
            if(nodeInspectorScriptFile.exists())
            {
                return nodeInspectorScriptFile.getAbsolutePath();
            }
        }

        return null;
    }

    public static ILaunchConfiguration getExistingLaunchConfiguration(IFile file, ILaunchConfigurationType launchConfigTypeId, String attributeName) {
        if(file == null){
            return null;
        }
        ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
        try {
            ILaunchConfiguration[] configurations = launchManager.getLaunchConfigurations(launchConfigTypeId);
            for (ILaunchConfiguration config : configurations) {
                boolean match = false;

                IPath configPath = getIPathFromLaunchConfig(config, attributeName);
                if (configPath != null) {
                    // Variables in the stored path are expanded before the comparison, so
                    // expressions like workspace_loc can match.
                    String path = LaunchConfigurationUtil.resolveValue(configPath.toOSString());
                    if (path != null) {
                        // Comparison is an exact string match on OS paths, with no case or
                        // separator normalisation. getRawLocation can be null for some resources.
                        if(path.equals(file.getRawLocation().toOSString())){
                            match = true;
                        }
                    }
                }
                if (match) {
                    return config;
                }
            }
        } catch (CoreException coreException) {
            // Any failure to list the configurations is treated the same as finding no match.
            return null;
        }
        return null;
    }

    /**
     * Returns the first launch configuration with the given name of the given type found
     *
     * @param name - the name of the launch to get
     * @param type - the type of the launch to get
     * @return the launchConfiguration or null if none
     */
    public static ILaunchConfiguration getLaunchByName(String name, ILaunchConfigurationType type) {
        ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfiguration[] configurations;
        try {
            configurations = launchManager.getLaunchConfigurations(type);
            for (ILaunchConfiguration config : configurations) {
                // Names are compared case-sensitively; the first match in the manager's order is
                // returned.
                if(config.getName().equals(name)){
                    return config;
                }
            }
        } catch (CoreException e) {
            return null;
        }
        return null;
    }

    /**
     * Returns a working {@link IPath} from the {@link ILaunchConfiguration} that is passed in
     * @param config
     * @param attributeName
     * @return the path, or null if the attribute could not be read
     */
    private static IPath getIPathFromLaunchConfig(ILaunchConfiguration config, String attributeName) {
        IPath configPath = null;
        try {
            // A missing attribute becomes an empty path, not null, so callers then compare an
            // empty string.
            configPath = new org.eclipse.core.runtime.Path(config.getAttribute(attributeName, "")); //$NON-NLS-1$
        } catch (CoreException e) {
            NodejsToolsCorePlugin.logError(e.getLocalizedMessage());
        }
        return configPath;
    }

    public static Map<String, String> getDefaultAttributes() {
        Map<String, String> map = new HashMap<String, String>();
        // Marks processes started with these attributes as Node.js processes.
        map.put(IProcess.ATTR_PROCESS_TYPE, NodejsToolsConstants.ID_NODE_PROCESS_TYPE);
        return map;
    }

    public static boolean isWindows() {
        // startsWith matches any OS value beginning with win; the macOS and Linux checks need
        // exact values.
        return Platform.getOS().startsWith("win"); //$NON-NLS-1$
    }

    public static boolean isMacOS() {
        return Platform.getOS().equals("macosx"); //$NON-NLS-1$
    }

    public static boolean isLinux() {
        return Platform.getOS().equals("linux"); //$NON-NLS-1$
    }

    /**
     * Find the command binary path based on the given command binary file name
     * by traversing multiple probable folders
     *
     * @param commandBinaryFileName
     *            name of the binary file we want to find
     *
     * @return the absolute path of the binary, or null if not found
     */
    public static String findCommandBinaryPath(final String commandBinaryFileName) {
        // With no default runtime, validateNode throws its node-not-found error.
        final String nodePath = NodejsToolsCoreUtil.validateNode(NodejsToolsCoreUtil.getNodePath());

        // Keeps the trailing separator and appends the name. Example: /opt/node/bin/node with apic
        // gives /opt/node/bin/apic.
        final String commandBinaryPath = nodePath.substring(0, nodePath.lastIndexOf(File.separator) + 1) + commandBinaryFileName;
        File commandBinaryFile = new File(commandBinaryPath);

        if(commandBinaryFile.exists()) {
            return commandBinaryFile.getAbsolutePath();
        }

        //look in the system PATH directly
        final String path = System.getenv(NodejsToolsConstants.FIND_NODE_SYSTEM_PATH_ENV_VAR);
        // PATH must be set; a null value throws here.
        final String[] paths = path.split(File.pathSeparator, 0);
        List<String> directories = new ArrayList<String>();

        for (final String p : paths) {
            directories.add(p);
        }

        if (isMacOS()) {
            directories.add(NodejsToolsConstants.FIND_NODE_SYSTEM_PATH_CONSTANTS_NODE_MAC_LOCATION);
        }

        for (String directory : directories) {
            commandBinaryFile = new File(directory, commandBinaryFileName);
            if(commandBinaryFile.exists()) {
                return commandBinaryFile.getAbsolutePath();
            }
        }

        // The symbolic link is tried only after PATH fails, and on a miss it returns null rather
        // than falling through.
        if(!isWindows()) {
            // If node is symbolic link.
            Path symbolicLinkNodePath = Paths.get(nodePath);
            if (Files.isSymbolicLink(symbolicLinkNodePath)) {
                try {
                    // A relative link target resolves against the link's folder.
                    final Path nodeSymLinkTarget = symbolicLinkNodePath.resolveSibling(Files.readSymbolicLink(symbolicLinkNodePath));
                    final Path commandFilePath = nodeSymLinkTarget.resolveSibling(commandBinaryFileName);
                    commandBinaryFile = commandFilePath.toFile();
                    if (!commandBinaryFile.exists()) {
                    	return null;
                    }

                    return commandBinaryFile.getAbsolutePath();
                } catch (IOException e) {
                    NodejsToolsCorePlugin.logError("Unable to read symbolic link " + symbolicLinkNodePath, e); //$NON-NLS-1$
                    return null;
                }
            }
        }

        return null;
    }


    /**
     * @param project
     *
     * @return the list containing all the tern modules (selected or not) associated with the project, or an empty
     * list if none
     */
    public static List<ITernModule> getProjectAllTernModules(IProject project) {
        if (project != null) {
            // The result is cast to the IDE type; a project without a tern nature may return null
            // here and cause a NullPointerException below.
            IIDETernProject ternProject = (IIDETernProject) TernResourcesManager.getTernProject(project);
            try {
                List<ITernModule> allModules = ternProject.getAllModules();
                // Modules are grouped by type before the repository manager filters them to the
                // checked set.
                allModules = TernModuleHelper.groupByType(allModules);
                return TernCorePlugin.getTernRepositoryManager().getCheckedModules(ternProject, allModules);
            } catch (TernException e) {
                NodejsToolsCorePlugin.logError("Error while obtaining the project tern modules", e); //$NON-NLS-1$
            }
        }

        return new ArrayList<>();
    }

    /**
     * @param project
     * @param moduleName
     *
     * @return the tern module with the given name (selected or not) associated with the project, or null
     * if none
     */
    public static ITernModule getProjectTernModule(IProject project, String moduleName) {
        if (project != null && moduleName != null) {
            List<ITernModule> modules = getProjectAllTernModules(project);
            for (ITernModule module : modules) {
                // Exact, case-sensitive name match; the first module with that name is returned.
                if (moduleName.equals(module.getName())) {
                    return module;
                }
            }
        }

        return null;
    }
}
