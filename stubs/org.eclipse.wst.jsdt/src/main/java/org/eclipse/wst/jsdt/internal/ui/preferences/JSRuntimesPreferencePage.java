/*
 * Stand-in for JSDT UI: the JavaScript runtimes page, where the node executable is picked and
 * saved as the default Node.js runtime.
 */
package org.eclipse.wst.jsdt.internal.ui.preferences;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeInstall;
import org.eclipse.wst.jsdt.core.runtime.JSRuntimeManager;

public class JSRuntimesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private Text nodeText;

	public void init(IWorkbench workbench) {
		setDescription("The Node.js runtime used to run and debug JavaScript:"); //$NON-NLS-1$
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		new Label(composite, SWT.NONE).setText("Node.js executable:"); //$NON-NLS-1$
		nodeText = new Text(composite, SWT.BORDER);
		nodeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		IJSRuntimeInstall install = JSRuntimeManager.getDefaultRuntimeInstall(JSRuntimeManager.NODE_RUNTIME_TYPE);
		nodeText.setText(install == null ? "" : install.getInstallLocation().getAbsolutePath()); //$NON-NLS-1$
		nodeText.addModifyListener(e -> validate());
		Button browse = new Button(composite, SWT.PUSH);
		browse.setText("Browse..."); //$NON-NLS-1$
		browse.addListener(SWT.Selection, e -> {
			String file = new FileDialog(getShell(), SWT.OPEN).open();
			if (file != null) {
				nodeText.setText(file);
			}
		});
		validate();
		return composite;
	}

	private void validate() {
		boolean valid = new File(nodeText.getText().trim()).isFile();
		setErrorMessage(valid ? null : "Select an existing node executable."); //$NON-NLS-1$
		setValid(valid);
	}

	@Override
	public boolean performOk() {
		try {
			JSRuntimeManager.setDefaultRuntimeInstall(JSRuntimeManager.NODE_RUNTIME_TYPE, new File(nodeText.getText().trim()));
			return true;
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
			return false;
		}
	}
}
