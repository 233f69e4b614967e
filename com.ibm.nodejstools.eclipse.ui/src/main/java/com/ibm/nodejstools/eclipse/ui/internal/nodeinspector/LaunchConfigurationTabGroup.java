/*
 * Supplies the node-inspector launch dialog with three tabs in a fixed order: main, settings, then
 * the platform's common tab. createTabs ignores the dialog and the mode, so every mode gets the
 * same tabs.
 */
package com.ibm.nodejstools.eclipse.ui.internal.nodeinspector;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * TabGroup for the node-debug / node-inspector configurations
 */
public class LaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] { new NodeInspectorMainTab(), new NodeInspectorSettingsTab(), new CommonTab() };
		setTabs(tabs);
	}
}
