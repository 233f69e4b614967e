package com.ibm.nodejstools.eclipse.ui.internal.npm;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;

/**
 * Represents an npm start launch shortcut
 */
public class StartLaunchShortcut extends LaunchShortcut {

	/**
	 * Return the 'start' command
	 */
	@Override
	public String getCommand() {
		// Non-empty, so launches go straight to npm start without opening the dialog.
		return NodejsToolsConstants.NPM_START;
	}
}
