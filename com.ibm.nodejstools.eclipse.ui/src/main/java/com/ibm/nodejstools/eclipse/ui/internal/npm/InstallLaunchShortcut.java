package com.ibm.nodejstools.eclipse.ui.internal.npm;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;

/**
 * Represents an npm install launch shortcut
 */
public class InstallLaunchShortcut extends LaunchShortcut {

	/**
	 * Return the 'install' command
	 */
	@Override
	public String getCommand() {
		// This is the only member, so all other behavior comes from LaunchShortcut.
		return NodejsToolsConstants.NPM_INSTALL;
	}
}
