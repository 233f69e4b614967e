package com.ibm.nodejstools.eclipse.ui.internal.action;

import com.ibm.nodejstools.eclipse.ui.internal.project.wizard.NewNodejsProjectWizard;
import com.ibm.nodejstools.eclipse.ui.utils.NodejsToolsUiUtils;

import java.util.Properties;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

/**
 * Opens the New Node.js Project wizard; as an intro action it can be run from a welcome page.
 */
public class OpenNewNodeProjectWizard implements IIntroAction {

	/**
	 * Neither the site nor the parameters are needed, so both may be null.
	 */
	@Override
	public void run(IIntroSite site, Properties params) {
		NewNodejsProjectWizard wizard = new NewNodejsProjectWizard();
		// init must run before the dialog is built. An empty selection means the wizard opens with
		// no project or folder preselected.
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(NodejsToolsUiUtils.getCurrentShell(), wizard);
		// open blocks until the wizard closes, and its return code is ignored.
		dialog.open();
	}
}
