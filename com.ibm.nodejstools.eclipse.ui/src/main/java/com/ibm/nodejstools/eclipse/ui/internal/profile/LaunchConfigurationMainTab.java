/*
 * Edits the main-file attribute of the Health Center profile launch configuration through one text
 * field, filled either by typing or through a workspace browse dialog. initializeFrom copies the
 * attribute into the field. performApply writes the trimmed text back and maps the configuration
 * to a resource. isValid checks the trimmed field text, not the stored attribute. createControl
 * must run first, since the other methods all use the field it creates.
 */
package com.ibm.nodejstools.eclipse.ui.internal.profile;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.utils.LaunchConfigurationUtil;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Main tab of the Health Center profile configuration: the JavaScript file to profile.
 */
public class LaunchConfigurationMainTab extends AbstractLaunchConfigurationTab {

	private Text mainFileText;

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setFont(parent.getFont());

		Group mainFileGroup = new Group(composite, SWT.NONE);
		mainFileGroup.setText(Messages.NODE_PROFILE_CONFIGURATION_MAIN_TAB_MAIN_FILE_TEXT);
		mainFileGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns put the text field and the browse button on one row, with the field taking
		// the spare width.
		mainFileGroup.setLayout(new GridLayout(2, false));
		mainFileGroup.setFont(parent.getFont());

		mainFileText = new Text(mainFileGroup, SWT.SINGLE | SWT.BORDER);
		mainFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mainFileText.setFont(parent.getFont());
		mainFileText.addModifyListener(e -> updateLaunchConfigurationDialog());

		Button workspaceButton = createPushButton(mainFileGroup, Messages.NODE_PROFILE_CONFIGURATION_MAIN_TAB_WORKSPACE_BUTTON, null);
		workspaceButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseWorkspace();
			}
		});

		setControl(composite);
	}

	/**
	 * Stores the chosen file as a workspace_loc expression, so it still resolves if the workspace
	 * moves.
	 */
	private void browseWorkspace() {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setAllowMultiple(false);
		dialog.setTitle(Messages.NODE_PROFILE_CONFIGURATION_MAIN_TAB_SELECT_MAIN_FILE_TITLE);
		dialog.setMessage(Messages.NODE_PROFILE_CONFIGURATION_MAIN_TAB_SELECT_MAIN_FILE_DESCRIPTION);
		// Nothing changes when the dialog is cancelled or when a folder or project is picked,
		// since only an IFile passes. Multiple selection is off, so the first result is the only
		// one.
		if (dialog.open() == Window.OK && dialog.getFirstResult() instanceof IFile) {
			IFile file = (IFile) dialog.getFirstResult();
			// For a file at /app/main.js the field receives ${workspace_loc:/app/main.js}.
			mainFileText.setText(VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression("workspace_loc", file.getFullPath().toString())); //$NON-NLS-1$
		}
	}

	/**
	 * No attributes are written here, so a new configuration shows an empty field and fails
	 * isValid until a file is given.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			mainFileText.setText(configuration.getAttribute(NodejsToolsConstants.NODE_HC_FILE_PATH, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		String mainFile = mainFileText.getText().trim();
		configuration.setAttribute(NodejsToolsConstants.NODE_HC_FILE_PATH, mainFile);
		// The mapping uses the same trimmed value as the stored attribute, so the two agree.
		configuration.setMappedResources(LaunchConfigurationUtil.getResource(mainFile));
	}

	/**
	 * The main file must be given, must exist and must be a .js file; the first failing rule is
	 * reported.
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		setErrorMessage(null);
		String mainFile = mainFileText.getText().trim();
		if (mainFile.isEmpty()) {
			setErrorMessage(Messages.NODE_PROFILE_CONFIGURATION_MAIN_TAB_ERROR_SPECIFY_MAIN_FILE);
			return false;
		}
		try {
			// Expands variable expressions such as the workspace_loc form written by
			// browseWorkspace, so the checks below test a file system path.
			mainFile = LaunchConfigurationUtil.resolveValue(mainFile);
		} catch (CoreException e) {
			// an unresolvable value is checked as it is, and does not exist
		}
		// isFile is false for folders as well as for missing paths. A relative path is taken from
		// the IDE process's working directory.
		if (!new File(mainFile).isFile()) {
			setErrorMessage(Messages.NODE_PROFILE_CONFIGURATION_MAIN_TAB_ERROR_MAIN_FILE_DOES_NOT_EXIST);
			return false;
		}
		// The suffix test is case-sensitive and comes after the existence test. So a missing
		// notes.txt reports does-not-exist, while an existing app.JS is refused as not JavaScript.
		if (!mainFile.endsWith(".js")) { //$NON-NLS-1$
			setErrorMessage(Messages.NODE_PROFILE_CONFIGURATION_MAIN_TAB_ERROR_NOT_JAVASCRIPT_FILE);
			return false;
		}
		return true;
	}

	@Override
	public Image getImage() {
		return NodejsToolsUIPlugin.getImage(NodejsToolsUIConstants.NODE_ICON);
	}

	@Override
	public String getName() {
		return Messages.NODE_PROFILE_CONFIGURATION_MAIN_TAB;
	}
}
