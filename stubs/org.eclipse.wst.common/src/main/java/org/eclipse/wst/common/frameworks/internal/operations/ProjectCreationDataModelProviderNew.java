/*
 * Stand-in for WST common frameworks: the provider of the project-creation data model (project
 * name and location rules of the workspace).
 */
package org.eclipse.wst.common.frameworks.internal.operations;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class ProjectCreationDataModelProviderNew implements IDataModelProvider, IProjectCreationPropertiesNew {

	protected IDataModel model;

	public void setDataModel(IDataModel model) {
		this.model = model;
	}

	public Set getPropertyNames() {
		return new HashSet<String>(Arrays.asList(PROJECT_NAME, PROJECT, USE_DEFAULT_LOCATION, PROJECT_LOCATION, PROJECT_NATURES));
	}

	public Object getDefaultProperty(String propertyName) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (PROJECT_NAME.equals(propertyName)) {
			return ""; //$NON-NLS-1$
		} else if (USE_DEFAULT_LOCATION.equals(propertyName)) {
			return Boolean.TRUE;
		} else if (PROJECT.equals(propertyName)) {
			String name = model.getStringProperty(PROJECT_NAME);
			return name.isEmpty() ? null : workspace.getRoot().getProject(name);
		} else if (PROJECT_LOCATION.equals(propertyName)) {
			return workspace.getRoot().getLocation().append(model.getStringProperty(PROJECT_NAME)).toOSString();
		}
		return null;
	}

	public boolean propertySet(String propertyName, Object propertyValue) {
		return true;
	}

	public IStatus validate(String propertyName) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (PROJECT_NAME.equals(propertyName)) {
			String name = model.getStringProperty(PROJECT_NAME);
			IStatus status = workspace.validateName(name, IResource.PROJECT);
			if (status.isOK() && workspace.getRoot().getProject(name).exists()) {
				return Status.error("A project with the name " + name + " already exists."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return status;
		} else if (PROJECT_LOCATION.equals(propertyName) && !model.getBooleanProperty(USE_DEFAULT_LOCATION)) {
			String location = model.getStringProperty(PROJECT_LOCATION);
			if (!new Path(location).isAbsolute()) {
				return Status.error("The location must be an absolute path."); //$NON-NLS-1$
			}
			return workspace.validateProjectLocation(workspace.getRoot().getProject(model.getStringProperty(PROJECT_NAME)), new Path(location));
		}
		return OK_STATUS;
	}

	public IDataModelOperation getDefaultOperation() {
		return new ProjectCreationOperationNew(model);
	}
}
