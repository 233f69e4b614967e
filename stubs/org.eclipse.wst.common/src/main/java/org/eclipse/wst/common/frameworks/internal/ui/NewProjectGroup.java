/*
 * Stand-in for WST common frameworks UI: the project name field and the project location
 * (default, or a folder typed or browsed for), bound to the data model.
 */
package org.eclipse.wst.common.frameworks.internal.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.operations.IProjectCreationPropertiesNew;

public class NewProjectGroup implements IProjectCreationPropertiesNew {

	public Text projectNameField;

	public NewProjectGroup(Composite parent, final IDataModel model) {
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(group, SWT.NONE).setText("Project name:"); //$NON-NLS-1$
		projectNameField = new Text(group, SWT.BORDER);
		GridData nameData = new GridData(GridData.FILL_HORIZONTAL);
		nameData.horizontalSpan = 2;
		projectNameField.setLayoutData(nameData);

		final Button useDefault = new Button(group, SWT.CHECK);
		useDefault.setText("Use default location"); //$NON-NLS-1$
		useDefault.setSelection(true);
		GridData checkData = new GridData();
		checkData.horizontalSpan = 3;
		useDefault.setLayoutData(checkData);

		new Label(group, SWT.NONE).setText("Location:"); //$NON-NLS-1$
		final Text locationField = new Text(group, SWT.BORDER);
		locationField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		locationField.setText(model.getStringProperty(PROJECT_LOCATION));
		locationField.setEnabled(false);
		final Button browse = new Button(group, SWT.PUSH);
		browse.setText("Browse..."); //$NON-NLS-1$
		browse.setEnabled(false);

		projectNameField.addModifyListener(e -> {
			model.setStringProperty(PROJECT_NAME, projectNameField.getText());
			if (useDefault.getSelection()) {
				locationField.setText(model.getStringProperty(PROJECT_LOCATION));
			}
		});
		useDefault.addListener(SWT.Selection, e -> {
			model.setBooleanProperty(USE_DEFAULT_LOCATION, useDefault.getSelection());
			locationField.setEnabled(!useDefault.getSelection());
			browse.setEnabled(!useDefault.getSelection());
		});
		locationField.addModifyListener(e -> {
			if (!useDefault.getSelection()) {
				model.setStringProperty(PROJECT_LOCATION, locationField.getText());
			}
		});
		browse.addListener(SWT.Selection, e -> {
			String folder = new DirectoryDialog(browse.getShell()).open();
			if (folder != null) {
				locationField.setText(folder);
			}
		});
		projectNameField.setFocus();
	}

	public void dispose() {
		projectNameField = null;
	}
}
