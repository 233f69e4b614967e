/*
 * Stand-in for WST common frameworks UI: a wizard page over a data model that validates its
 * properties each time one of them is set from the page.
 */
package org.eclipse.wst.common.frameworks.internal.datamodel.ui;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public abstract class DataModelWizardPage extends WizardPage {

	protected IDataModel model;

	protected DataModelSynchHelper synchHelper;

	protected DataModelWizardPage(IDataModel model, String pageName) {
		super(pageName);
		this.model = model;
		this.synchHelper = new DataModelSynchHelper(model);
		model.addListener(propertyName -> {
			// The operation sets properties from its own thread; only changes made in the UI are
			// validated here, and a message is shown for a change of this page's own properties.
			if (Display.getCurrent() != null && getControl() != null && !getControl().isDisposed()) {
				validatePage(Arrays.asList(getValidationPropertyNames()).contains(propertyName) || getErrorMessage() != null);
			}
		});
	}

	protected abstract Composite createTopLevelComposite(Composite parent);

	protected abstract String[] getValidationPropertyNames();

	@Override
	public void createControl(Composite parent) {
		setControl(createTopLevelComposite(parent));
		validatePage(false);
	}

	/**
	 * The first failing property decides; its message is shown once the user has changed
	 * something.
	 */
	protected void validatePage(boolean showMessage) {
		for (String propertyName : getValidationPropertyNames()) {
			IStatus status = model.validateProperty(propertyName);
			if (!status.isOK()) {
				setErrorMessage(showMessage ? status.getMessage() : null);
				setPageComplete(false);
				return;
			}
		}
		setErrorMessage(null);
		setPageComplete(true);
	}
}
