/*
 * Holds preference keys, script names and path pieces used to locate the node-inspector and
 * node-debug scripts.
 */
package com.ibm.nodejstools.eclipse.core.utils;

/**
 * Constants used for preferences
 */
public class NodejsToolsPreferencesConstants {

    /**
     * Preference key read from the UI plug-in's preferences; an empty value means no path was
     * chosen.
     */
    public static final String NODE_INSPECTOR_PATH = "node_inspector_path"; //$NON-NLS-1$
    public static final String NODE_DEBUG_PATH = "node_debug_path"; //$NON-NLS-1$
    public static final String INSPECTOR_SCRIPT_NAME = "inspector.js"; //$NON-NLS-1$
    public static final String NODE_DEBUG_SCRIPT_NAME = "node-debug.js"; //$NON-NLS-1$
    /**
     * Built once when the class loads, from the APPDATA value at that time.
     */
    public static final String NODE_INSPECTOR_WINDOWS_BIN_FOLDER_PATH = System.getenv("APPDATA") + "\\npm\\node_modules\\node-inspector\\bin\\"; //$NON-NLS-1$ //$NON-NLS-2$
    public static final String NODE_INSPECTOR_MAC_AND_LINUX_BIN_FOLDER_PATH_1 = "/usr/local/lib/node_modules/node-inspector/bin/"; //$NON-NLS-1$
    public static final String NODE_INSPECTOR_MAC_AND_LINUX_BIN_FOLDER_PATH_2 = "/usr/lib/node_modules/node-inspector/bin/"; //$NON-NLS-1$
    /**
     * These segments are joined with File.separator into candidate paths, for example <node
     * folder>/node_modules/npm/node_modules/node-inspector/bin/inspector.js.
     */
    public static final String NODE_INSPECTOR_NPM_SEGMENT = "npm"; //$NON-NLS-1$
    public static final String NODE_INSPECTOR_LIB_SEGMENT = "lib"; //$NON-NLS-1$
    public static final String NODE_INSPECTOR_BIN_SEGMENT = "bin"; //$NON-NLS-1$
    public static final String NODE_INSPECTOR_NODE_MODULES_SEGMENT = "node_modules"; //$NON-NLS-1$
    public static final String NODE_INSPECTOR_NODE_INSPECTOR_SEGMENT = "node-inspector"; //$NON-NLS-1$
    public static final String NODE_INSPECTOR_APPDATA_ENV_VARIABLE = "APPDATA"; //$NON-NLS-1$
    public static final String NODE_INSPECTOR_PATH_ENV_VARIABLE = "PATH"; //$NON-NLS-1$
    /**
     * Added after the PATH directories, only on macOS, when searching for a script.
     */
    public static final String NODE_INSPECTOR_USR_LOCAL_BIN_PATH = "/usr/local/bin"; //$NON-NLS-1$

    public static final String NODE_PATH_FIX_DIALOG_WAS_ALREADY_SHOWN = "node_path_fix_dialog_already_shown"; //$NON-NLS-1$
}
