/*
 * Stand-in for the JSDT Node.js launch type: a tab for the main file, and the common tab.
 */
package org.eclipse.wst.jsdt.js.node;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NodeLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] { new MainTab(), new CommonTab() });
	}

	private static class MainTab extends AbstractLaunchConfigurationTab {
		private Text mainFileText;

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText("Main file (path or ${workspace_loc:/project/file.js}):"); //$NON-NLS-1$
			mainFileText = new Text(composite, SWT.BORDER);
			mainFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			mainFileText.addModifyListener(e -> updateLaunchConfigurationDialog());
			setControl(composite);
		}

		public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		}

		public void initializeFrom(ILaunchConfiguration configuration) {
			try {
				mainFileText.setText(configuration.getAttribute(NodeLaunchConfigurationDelegate.ATTR_APP_PATH, "")); //$NON-NLS-1$
			} catch (CoreException e) {
				setErrorMessage(e.getMessage());
			}
		}

		public void performApply(ILaunchConfigurationWorkingCopy configuration) {
			configuration.setAttribute(NodeLaunchConfigurationDelegate.ATTR_APP_PATH, mainFileText.getText().trim());
		}

		public String getName() {
			return "Main"; //$NON-NLS-1$
		}
	}
}
