/*
 * Converts the project selected in the workbench into a Node.js project. The command first
 * resolves the first selected element to a project. If that project already contains the JSHint
 * configuration file, it then decides from a stored preference, or from a yes/no dialog, whether
 * to reuse the file. The decision is captured and handed to a background workspace job. The job
 * fills a project-creation data model with the empty template, no dependency installation and that
 * choice, and runs its default operation. The dialog is shown on the thread running the command,
 * before the job is scheduled.
 */
package com.ibm.nodejstools.eclipse.ui.internal.project.handlers;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.internal.project.operations.INodejsProjectCreationProperties;
import com.ibm.nodejstools.eclipse.core.internal.project.operations.NodejsProjectCreationDataModelProvider;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.operations.IProjectCreationPropertiesNew;

public class ConvertProjectToNodejsCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// When the selection holds no adaptable project, or is not a structured selection, the
		// command ends quietly and schedules no job.
		IProject project = getSelectedProject(event);
		if(project == null) {
			return null;
		}

        // determine if the project already has a JShint configuration file
        final boolean shouldAskForJSHintConfigurationFileUsage = project.getFile(NodejsToolsConstants.JSHINT_CONFIGURATION_FILENAME).exists();
        // Defaults to false, so when no configuration file exists the job is told not to reuse
        // one.
        boolean useJSHintConfigFilePreference = false;
        if (shouldAskForJSHintConfigurationFileUsage) {
            // When its toggle is checked, the dialog below records the user's answer under this
            // same key as "always" or "never", so a remembered answer skips the prompt next time;
            // any other stored value falls through to the dialog.
            String jsHintPreference = NodejsToolsUIPlugin.getDefault().getPreferenceStore().getString(NODEJS_JSHINT_CONFIGURATION_PREFERENCE);
            if(jsHintPreference.equals("always")) {
        		useJSHintConfigFilePreference = true;
        	} else if(jsHintPreference.equals("never")) {
        		useJSHintConfigFilePreference = false;
        	} else {
            	// no stored preference, so ask the user
	            MessageDialogWithToggle jsHintPreferenceDialog = MessageDialogWithToggle.openYesNoQuestion(
					Display.getCurrent().getActiveShell(), 
					Messages.NODEJS_CONVERT_TO_NODEJS_USE_JSHINT_CONFIG_FILE_DIALOG_TITLE,
					Messages.NODEJS_CONVERT_TO_NODEJS_USE_JSHINT_CONFIG_FILE_DIALOG_MESSAGE, 
					Messages.NODEJS_CONVERT_TO_NODEJS_USE_JSHINT_CONFIG_FILE_DIALOG_REMEMBER_PREFERENCE, false, 
					NodejsToolsUIPlugin.getDefault().getPreferenceStore(),
					NODEJS_JSHINT_CONFIGURATION_PREFERENCE);
	            // Only an explicit Yes enables reuse; any other return code, such as No, leaves it
	            // false.
	            useJSHintConfigFilePreference = (jsHintPreferenceDialog.getReturnCode() == IDialogConstants.YES_ID);
            }
        }
        // A final copy is needed because the variable above is reassigned, and the anonymous job
        // class can only capture effectively final locals.
        final boolean useJSHintConfigFile = useJSHintConfigFilePreference;
		
		Job convertJob = new WorkspaceJob(NLS.bind(Messages.NODEJS_CONVERT_TO_NODEJS_PROJECT_JOB_NAME, project.getName())) {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				// A fresh data model is built on every run; its provider defines the properties
				// set below and the default operation run afterwards.
				IDataModel dataModel = DataModelFactory.createDataModel(new NodejsProjectCreationDataModelProvider());
				dataModel.setProperty(IProjectCreationPropertiesNew.PROJECT, project);
				dataModel.setStringProperty(INodejsProjectCreationProperties.NODEJS_PROJECT_TEMPLATE, NODEJS_EMPTY_PROJECT_TEMPLATE);
				dataModel.setBooleanProperty(INodejsProjectCreationProperties.NODEJS_INSTALL_DEPENDENCIES, false);
				dataModel.setBooleanProperty(INodejsProjectCreationProperties.NODEJS_USE_EXISTING_JSHINT_CONFIG_FILE, useJSHintConfigFile);
				try {
					 // The operation's own status is returned to the job framework; null is passed
					 // as the adaptable UI info argument.
					 return dataModel.getDefaultOperation().execute(monitor, null);
				} catch (ExecutionException ex) {
					// A failed operation becomes an error status naming the project, which the job
					// framework reports instead of the exception propagating.
					return new Status(IStatus.ERROR, NodejsToolsUIPlugin.PLUGIN_ID, NLS.bind(Messages.NODEJS_CONVERT_TO_NODEJS_PROJECT_ERROR_MESSAGE, new String[] {project.getName()}));
				}
			}
		};
        // Marks the job as user-initiated so the platform may show its progress to the user.
        convertJob.setUser(true);
        // Using the workspace root as the scheduling rule keeps other jobs that lock workspace
        // resources from running alongside the conversion.
        convertJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
        convertJob.schedule();

		// The command result is reserved and must be null; completion is reported only through the
		// job.
		return null;
	}

	/**
	 * Only the first element of a structured selection is considered; it is adapted to a project
	 * through the platform adapter manager, which yields null when the element cannot be adapted.
	 */
	private IProject getSelectedProject(ExecutionEvent event) {
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
		if (currentSelection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection)currentSelection).getFirstElement();
			return (IProject) Platform.getAdapterManager().getAdapter(element, IProject.class);
		}
		return null;
	}
	/**
	 * Identifier of the Node.js empty project template. It is used to create a 
	 * Node.js project using an existing Eclipse 'General' project.  
	 */
	public static final String NODEJS_EMPTY_PROJECT_TEMPLATE = "com.ibm.nodejstools.eclipse.core.empty";
	/**
	 * JShint configuration preference
	 */
	public final static String NODEJS_JSHINT_CONFIGURATION_PREFERENCE = 
			"com.ibm.nodejstools.eclipse.ui.jshint.configuration.preference";
}
