/*
 * Stand-in for WST common frameworks: creates and opens the project of the data model at its
 * location, then gives it its natures (which configures them).
 */
package org.eclipse.wst.common.frameworks.internal.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class ProjectCreationOperationNew implements IDataModelOperation, IProjectCreationPropertiesNew {

	protected static final IStatus OK_STATUS = IDataModelProvider.OK_STATUS;

	protected final IDataModel model;

	public ProjectCreationOperationNew(IDataModel model) {
		this.model = model;
	}

	public IDataModel getDataModel() {
		return model;
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IProject project = (IProject) model.getProperty(PROJECT);
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
		if (!model.getBooleanProperty(USE_DEFAULT_LOCATION)) {
			description.setLocation(new Path(model.getStringProperty(PROJECT_LOCATION)));
		}
		try {
			project.create(description, monitor);
			project.open(monitor);
			String[] natures = (String[]) model.getProperty(PROJECT_NATURES);
			if (natures != null) {
				description = project.getDescription();
				description.setNatureIds(natures);
				project.setDescription(description, monitor);
			}
		} catch (CoreException e) {
			throw new ExecutionException(e.getMessage(), e);
		}
		return OK_STATUS;
	}
}
