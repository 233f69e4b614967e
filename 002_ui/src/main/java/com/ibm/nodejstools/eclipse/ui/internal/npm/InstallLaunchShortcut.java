package com.ibm.nodejstools.eclipse.ui.internal.npm;

/**
 * Represents an npm install launch shortcut
 */
public class InstallLaunchShortcut extends LaunchShortcut {

	/**
	 * Return the 'install' command
	 */
	@Override
	public String getCommand() {
		return "install";
	}
}
