/*
 * Edits the settings tab of the node-inspector launch configuration: three single-line fields for
 * Node.js options, script options and hidden files, plus a working-directory block. initializeFrom
 * and performApply move values between the configuration attributes and the widgets. Any edit
 * calls updateLaunchConfigurationDialog so the dialog checks again, and isValid checks only the
 * working-directory block. createControl must run before initializeFrom or performApply, since
 * both use the fields it creates.
 */
package com.ibm.nodejstools.eclipse.ui.internal.nodeinspector;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.dialogs.NodeWorkingDirectoryBlock;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Second tab of the node-inspector configuration: the options given to Node.js and to the script,
 * the files hidden from the debugger (separated by spaces), and the working directory.
 */
public class NodeInspectorSettingsTab extends AbstractLaunchConfigurationTab {
	public static final String TAB_NAME = "Settings";

	private Text nodejsOptionsText;
	private Text scriptOptionsText;
	private Text hiddenFilesText;
	/**
	 * The block reads and writes the run working-directory attribute. It is built with the tab
	 * rather than in createControl, so setLaunchConfigurationDialog always has a block to forward
	 * the dialog to.
	 */
	private final NodeWorkingDirectoryBlock workingDirectoryBlock = new NodeWorkingDirectoryBlock(NodejsToolsConstants.NODE_ATTR_RUN_WORKING_DIRECTORY);

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setFont(parent.getFont());

		nodejsOptionsText = createTextGroup(composite, Messages.NODEINSPECTOR_SETTINGSTAB_NODEJS_OPTIONS);
		scriptOptionsText = createTextGroup(composite, Messages.NODEINSPECTOR_SETTINGSTAB_SCRIPT_OPTIONS);
		hiddenFilesText = createTextGroup(composite, Messages.NODEINSPECTOR_SETTINGSTAB_HIDDEN_FILES);

		Group workingDirectoryGroup = new Group(composite, SWT.NONE);
		workingDirectoryGroup.setText(Messages.NODEINSPECTOR_SETTINGSTAB_WORKING_DIRECTORY);
		workingDirectoryGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		workingDirectoryGroup.setLayout(new GridLayout());
		new Label(workingDirectoryGroup, SWT.NONE).setText(Messages.NODEINSPECTOR_SETTINGSTAB_WORKING_DIRECTORY_DESCRIPTION);
		workingDirectoryBlock.createControl(workingDirectoryGroup);

		setControl(composite);
	}

	/**
	 * Builds a titled group that fills the width and holds one bordered single-line field. Each
	 * edit of the field makes the dialog refresh its buttons and messages.
	 */
	private Text createTextGroup(Composite parent, String title) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout());
		group.setFont(parent.getFont());
		Text text = new Text(group, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setFont(parent.getFont());
		text.addModifyListener(e -> updateLaunchConfigurationDialog());
		return text;
	}

	@Override
	public void setLaunchConfigurationDialog(ILaunchConfigurationDialog dialog) {
		super.setLaunchConfigurationDialog(dialog);
		workingDirectoryBlock.setLaunchConfigurationDialog(dialog);
	}

	/**
	 * Writes nothing, so a new configuration holds none of these attributes and initializeFrom
	 * falls back to empty text for each.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			nodejsOptionsText.setText(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_NODEJS_OPTIONS, "")); //$NON-NLS-1$
			scriptOptionsText.setText(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_SCRIPT_OPTIONS, "")); //$NON-NLS-1$
			hiddenFilesText.setText(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_HIDDEN_FILES, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
		workingDirectoryBlock.initializeFrom(configuration);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Trimmed like the main tab's values, since the delegate splits them on single spaces.
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_NODEJS_OPTIONS, nodejsOptionsText.getText().trim());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_SCRIPT_OPTIONS, scriptOptionsText.getText().trim());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_HIDDEN_FILES, hiddenFilesText.getText().trim());
		workingDirectoryBlock.performApply(configuration);
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Cleared first so that a message from an earlier failed check does not stay once the
		// block is valid. The three text fields accept any text, empty included.
		setErrorMessage(null);
		if (!workingDirectoryBlock.isValid(launchConfig)) {
			setErrorMessage(workingDirectoryBlock.getErrorMessage());
			return false;
		}
		return true;
	}

	@Override
	public Image getImage() {
		return NodejsToolsUIPlugin.getImage(NodejsToolsUIConstants.ARGUMENTS_TAB);
	}

	@Override
	public String getName() {
		return TAB_NAME;
	}
}
