/*
 * Stand-in for WST common frameworks UI: a wizard over a data model; Finish runs the model's
 * operation as a workspace operation, then postPerformFinish.
 */
package org.eclipse.wst.common.frameworks.internal.datamodel.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public abstract class DataModelWizard extends Wizard {

	private IDataModel dataModel;

	public DataModelWizard() {
		setNeedsProgressMonitor(true);
	}

	protected abstract IDataModelProvider getDefaultProvider();

	protected abstract void doAddPages();

	public IDataModel getDataModel() {
		if (dataModel == null) {
			dataModel = DataModelFactory.createDataModel(getDefaultProvider());
		}
		return dataModel;
	}

	@Override
	public final void addPages() {
		doAddPages();
	}

	@Override
	public boolean performFinish() {
		final IStatus[] result = new IStatus[1];
		try {
			getContainer().run(true, false, new WorkspaceModifyOperation() {
				@Override
				protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException {
					try {
						result[0] = getDataModel().getDefaultOperation().execute(monitor, null);
					} catch (ExecutionException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
			if (!result[0].isOK()) {
				ErrorDialog.openError(getShell(), getWindowTitle(), null, result[0]);
				return false;
			}
			postPerformFinish();
			return true;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			MessageDialog.openError(getShell(), getWindowTitle(), cause.getMessage());
		} catch (InterruptedException e) {
			// cancelled
		}
		return false;
	}

	protected void postPerformFinish() throws InvocationTargetException {
	}
}
