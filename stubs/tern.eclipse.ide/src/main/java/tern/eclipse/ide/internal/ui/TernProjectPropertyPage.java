/*
 * Stand-in for tern.java UI: the project property page "Tern", where the ECMAScript version of
 * the tern project is picked; OK sets it and saves the tern project.
 */
package tern.eclipse.ide.internal.ui;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;

import tern.EcmaVersion;
import tern.TernResourcesManager;
import tern.eclipse.ide.core.IIDETernProject;

public class TernProjectPropertyPage extends PropertyPage {

	private Combo ecmaVersionCombo;

	private IIDETernProject getTernProject() {
		return TernResourcesManager.getTernProject(getElement().getAdapter(IProject.class));
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("ECMAScript version:"); //$NON-NLS-1$
		ecmaVersionCombo = new Combo(composite, SWT.READ_ONLY);
		for (EcmaVersion ecmaVersion : EcmaVersion.values()) {
			ecmaVersionCombo.add(Integer.toString(ecmaVersion.getVersion()));
		}
		ecmaVersionCombo.select(getTernProject().getEcmaVersion().ordinal());
		return composite;
	}

	@Override
	public boolean performOk() {
		IIDETernProject ternProject = getTernProject();
		ternProject.setEcmaVersion(EcmaVersion.values()[ecmaVersionCombo.getSelectionIndex()]);
		try {
			ternProject.save();
			return true;
		} catch (IOException e) {
			setErrorMessage(e.getMessage());
			return false;
		}
	}
}
