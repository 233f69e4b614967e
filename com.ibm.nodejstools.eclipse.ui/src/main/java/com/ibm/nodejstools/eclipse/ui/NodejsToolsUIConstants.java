package com.ibm.nodejstools.eclipse.ui;

/**
 * Holds shared path and ID constants for the UI plug-in. The icon paths are relative to the bundle
 * root and are resolved through NodejsToolsUIPlugin.getImageDescriptor. The launch group ID ends
 * with a dot, so callers append a suffix to it.
 */
public class NodejsToolsUIConstants {

    /**
     * NPM icon in 16x16.
     */
    public static final String NPM_ICON = "icons/npm-16x16.png"; //$NON-NLS-1$

    /**
     * NPM extension ID for the launch configuration tab groups.
     */
    public static final String NPM_LAUNCH_CONFIGURATION_TABGROUP_ID = "org.eclipse.debug.ui.launchGroup."; //$NON-NLS-1$

    /**
     * Node.js icon in 16x16.
     */
    public static final String NODE_ICON = "icons/node-16x16.png"; //$NON-NLS-1$

    /**
     * Arguments tab icon in 16x16.
     */
    public static final String ARGUMENTS_TAB = "icons/arguments-16x16.gif"; //$NON-NLS-1$
    /**
     * Node Inspector icon in 16x16.
     */
    public static final String NODE_INSPECTOR_ICON = "icons/node-inspector-16x16.png"; //$NON-NLS-1$

    /**
     * Node.js fixed label.
     */
    public static final String NODEJS_FIXED_LABEL = "Node.js"; //$NON-NLS-1$

    /**
     * Attribute for the markers to identify that the marker is not linked to Node.js.
     */
    public static final String WORKSPACE_CUSTOM_MARKER_ATTR = "nodeJsMissingMarker"; //$NON-NLS-1$

    /**
     * The shell-editor ID
     */
    public static final String SHELLED_EDITOR_ID = "org.eclipse.dltk.sh.ui.editor";
}
