/*
 * Builds the tab list for a launch configuration dialog: a plugin-specific main tab followed by
 * the standard Eclipse common tab, in that order, whatever the launch mode.
 */
package com.ibm.nodejstools.eclipse.ui.internal.profile;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class LaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new LaunchConfigurationMainTab(), new CommonTab() };
		setTabs(tabs);
	}
}
