/*
 * Supplies the tabs of the NPM launch dialog: the NPM tab followed by the standard common tab,
 * created anew for each dialog whatever the launch mode.
 */
package com.ibm.nodejstools.eclipse.ui.internal.npm;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * TabGroup for the NPM Debug Configurations
 */
public class LaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

    @Override
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] { new LaunchConfigurationNPMTab(), new CommonTab() };
        setTabs(tabs);
    }
}
