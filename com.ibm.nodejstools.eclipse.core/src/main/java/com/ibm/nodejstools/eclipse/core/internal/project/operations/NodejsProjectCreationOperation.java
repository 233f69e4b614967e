/*
 * Builds a Node.js project from the wizard model, either by creating a new workspace project or by
 * adding the Node.js nature to a project that already exists. execute opens the project and then
 * configures it in this order: it sets the Tern ECMAScript version, copies the chosen template's
 * files with the project name substituted, sets the JSHint Tern module options and applies the
 * template's extra Tern modules. Each of these Tern steps saves the Tern project. A CoreException
 * in this phase returns its status and skips the rest, including npm install. Otherwise, if
 * requested, npm install runs in a separate background job, so execute returns before the
 * dependencies are installed.
 */
package com.ibm.nodejstools.eclipse.core.internal.project.operations;

import com.eclipsesource.json.Json;
import com.ibm.nodejstools.eclipse.core.AbstractNodejsNewProjectDelegate;
import com.ibm.nodejstools.eclipse.core.INodejsProjectTemplateVariables;
import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;
import com.ibm.nodejstools.eclipse.core.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.core.internal.project.templates.extpts.NodejsNewProjectDelegatesRegistry;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.operations.IProjectCreationPropertiesNew;
import org.eclipse.wst.common.frameworks.internal.operations.ProjectCreationOperationNew;

import tern.EcmaVersion;
import tern.TernResourcesManager;
import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.server.ITernModule;
import tern.utils.TernModuleHelper;

public class NodejsProjectCreationOperation
		extends ProjectCreationOperationNew implements
		INodejsProjectCreationProperties {

	/**
	 * Tern module name that configureJSHintSettings looks up for the project.
	 */
	public static final String JSHINT_MODULE = "jshint"; //$NON-NLS-1$

	/**
	 * Written into the project's Tern settings by updateEcmaVersion on every creation.
	 */
	public static final EcmaVersion DEFAULT_ECMAVERSION = EcmaVersion.ES6;

	public NodejsProjectCreationOperation(IDataModel model) {
		super(model);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.wst.common.frameworks.internal.operations.ProjectCreationOperationNew#execute(org.eclipse.core.runtime.IProgressMonitor,
	 * org.eclipse.core.runtime.IAdaptable)
	 */
	@Override
	public IStatus execute(IProgressMonitor monitor, final IAdaptable info)
			throws ExecutionException {

		// add the node nature to whatever natures the user has specified
		final IDataModel dataModel = getDataModel();
		// Replaces the natures property with a one-element array that holds only the Node.js
		// nature, before the inherited creation reads it.
		if (dataModel != null) {
			dataModel.setProperty(
					IProjectCreationPropertiesNew.PROJECT_NATURES,
					new String[] {
							NodejsToolsConstants.NATURE_ID });
		}

		IProject project = (IProject)model.getProperty(IProjectCreationPropertiesNew.PROJECT);
		// A new project goes through the inherited WST creation. An existing one only gains the
		// nature, and on failure execute returns an error that names the project.
		if (!project.exists()) {
			super.execute(monitor, info);
		} else {
			try {
				addNodejsToolsNatureToExistingProject(project, monitor );
			} catch (CoreException ex) {
				return new Status(IStatus.ERROR,
						NodejsToolsCorePlugin.PLUGIN_ID, 
						NLS.bind(
								Messages.NODEJS_CONVERT_TO_NODEJS_TOOLS_PROJECT_ERROR,
								new String[]{project.getName()}));
			}
		}
		
		// Retrieve the project template and perform the actions to set up the
		// project.
		// This should occur after the project is created otherwise strong
		// attributes
		// such as those relying on the project nature may not be available.
		try {
			// create project layout through WST super.execute will have opened
			// the project but the project could already exist before WST creates
			// it, want to cover both cases
			if ( ! project.isOpen() ){		
				project.open(monitor);
			}
			
			// Runs whether or not a template is chosen, so every project created here gets ES6.
			updateEcmaVersion(project);
			
			String nodejsTemplate = this.model
					.getStringProperty(NODEJS_PROJECT_TEMPLATE);
			if (nodejsTemplate != null && !nodejsTemplate.isEmpty()) {
				final AbstractNodejsNewProjectDelegate delegate = NodejsNewProjectDelegatesRegistry
						.getNewProjectDelegate(nodejsTemplate);
				// Template files are copied before the Tern modules are configured, so a template
				// can supply files such as .jshintrc.
				copyProjectTemplate(project,
						delegate.getProjectTemplateRootEntry(),
						getReplacementVariablesMap(), monitor);

				// support for jshint
				final boolean useJSHintConfigFile = this.model
						.getBooleanProperty(NODEJS_USE_EXISTING_JSHINT_CONFIG_FILE);
				String jsHintConfigString;
				// Either points JSHint at the project's .jshintrc, or wraps the delegate's
				// preference text as the body of a "config" object. That text must be valid JSON
				// members, or Json.parse fails.
				if (useJSHintConfigFile) {
					jsHintConfigString = "{\"configFile\":\".jshintrc\"}"; //$NON-NLS-1$
				} else {
					jsHintConfigString = "{\"config\":{" //$NON-NLS-1$
							+ delegate.getJSHintPreferences() + "}" + "}"; //$NON-NLS-1$ 
				}
				configureJSHintSettings(project, jsHintConfigString);
				// Other modules
				configureAdditionalTernModules(project, delegate);
			}

		} catch (CoreException e) {
			// This will happen if opening the project file failed.
			NodejsToolsCorePlugin
					.logError("Error opening project, so project layout will not be created: " + e.getMessage());
			return e.getStatus();
		}

		// Install dependencies on the project if requested by the user
		final Boolean executeInstall = this.model
				.getBooleanProperty(NODEJS_INSTALL_DEPENDENCIES);
		// The job is scheduled only after every earlier step has succeeded.
		if (executeInstall) {
			final Job installModulesJob = new Job(NLS.bind(
					Messages.NODEJS_INSTALL_DEPENDENCIES_JOB_NAME, project.getName()))
			{	
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// A cancellation is logged as a warning and the job still reports OK.
						// Launch failures return an error status with the project name and the
						// exception message.
						NodejsToolsCoreUtil.launchNpmInstall(project, monitor);
					} catch (InvocationTargetException | CoreException e) {
						return new Status(
								IStatus.ERROR,
								NodejsToolsCorePlugin.PLUGIN_ID,
								NLS.bind(Messages.NODEJS_INSTALL_DEPENDENCIES_JOB_ERROR, new String[] {
										project.getName(), e.getMessage() }));
					} catch (OperationCanceledException ex) {
						NodejsToolsCorePlugin.log(IStatus.WARNING, NLS.bind(
								Messages.NODEJS_INSTALL_DEPENDENCIES_OPERATION_CANCELED_ERROR, project.getName()), null);
					}
					return Status.OK_STATUS;
				}
			
				@Override
				public boolean belongsTo(Object family) {
					// Puts the job in a family keyed by the project, so Job manager lookups by
					// that project find it.
					return project.equals(family);
				}
			};
			// Marks the job as user-initiated so the platform shows it to the user.
			installModulesJob.setUser(true);
			installModulesJob.schedule();
		}
		return OK_STATUS;
	}

	protected void updateEcmaVersion(IProject project) {
		IIDETernProject ternProject = (IIDETernProject) TernResourcesManager
				.getTernProject(project);
		// A failed save is only logged, so creation carries on without the version being stored.
		ternProject.setEcmaVersion(DEFAULT_ECMAVERSION);
		try {
			ternProject.save();
		} catch (IOException e) {
			NodejsToolsCorePlugin.logError("Error updating EcmaVersion into project " //$NON-NLS-1$
					+ ternProject.getName() + ": " + e.getMessage()); //$NON-NLS-1$
		}
	}

	private void addNodejsToolsNatureToExistingProject(IProject project,
			IProgressMonitor monitor) throws CoreException {
		IProjectDescription projectDescription = project.getDescription();
		String[] prevNatures = projectDescription.getNatureIds();
		// Returns without changes if the nature is already present, so calling this again on the
		// same project does nothing.
		for(int i=0; i<prevNatures.length; i++) {
			if ( prevNatures[i].equals(NodejsToolsConstants.NATURE_ID) ) {
				return;				
			}
		}
		String[] newNatures = new String[prevNatures.length+1];
		// Prepends the Node.js nature: for example ["a","b"] becomes ["node","a","b"], putting the
		// Node.js nature first in the list.
		System.arraycopy(prevNatures, 0, newNatures, 1, prevNatures.length);
		newNatures[0] = NodejsToolsConstants.NATURE_ID;
		projectDescription.setNatureIds(newNatures);
		project.setDescription(projectDescription, monitor);
	}

	protected void configureJSHintSettings(IProject project,
			String jsHintConfigString) {
		IIDETernProject ternProject = (IIDETernProject) TernResourcesManager
				.getTernProject(project);
		ITernModule ternModule = TernCorePlugin.getTernRepositoryManager()
				.findTernModule(JSHINT_MODULE, ternProject);
		// A missing JSHint module is logged and skipped, but the Tern project is still saved.
		if (ternModule != null) {
			TernModuleHelper.update(ternModule,
					Json.parse(jsHintConfigString), ternProject);
		} else {
			NodejsToolsCorePlugin.logError("Unable to find tern module " //$NON-NLS-1$
					+ JSHINT_MODULE + " for project " + ternProject.getName()); //$NON-NLS-1$
		}
		try {
			ternProject.save();
		} catch (IOException e) {
			NodejsToolsCorePlugin.logError("Error saving project " //$NON-NLS-1$
					+ ternProject.getName() + ": " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Copy the project template to the project.
	 *
	 * @param project
	 *            the project to copy the project layout to.
	 * @param templateEntry
	 *            the url of the template.
	 * @param variablesMap
	 *            A map with variables to replace and the values to replace them
	 *            with.
	 */
	private void copyProjectTemplate(IProject project,
			URL templateEntry, Map<String, String> variablesMap,
			IProgressMonitor monitor) {

		if (templateEntry == null) {
			return;
		}

		try {
			// FileLocator.toFileURL turns a bundle URL into a file-system URL, so the template can
			// be read as a java.io.File tree. An IOException is logged and the copy is skipped.
			File templatesFolder = new File(FileLocator.toFileURL(templateEntry).getPath());
			copyFiles(project, templatesFolder, variablesMap, monitor);
		} catch (IOException e) {
			NodejsToolsCorePlugin.logError("Error finding template " + templateEntry.getPath(), e);
			return;
		}
	}

	/**
	 * Copy the files into the destination folder.
	 *
	 * @param destFolder
	 *            destination folder
	 * @param srcFolderEntry
	 *            source Folder
	 * @param variablesMap
	 *            A map with variables to replace and the values to replace them
	 *            with.
	 */
	private void copyFiles(IContainer destFolder, File srcFolderEntry,
			Map<String, String> variablesMap, IProgressMonitor monitor) {
		// Walks the template tree depth first, mirroring it under destFolder and applying the same
		// substitutions to each name and to each file's text.
		for (File f : srcFolderEntry.listFiles()) {
			String resourceName = f.getName();

			if (variablesMap != null) {
				// Each key is replaced literally wherever it appears, so a template file named
				// after the project-name variable is created under the lower-cased project name.
				for (Iterator<String> variablesIterator = variablesMap.keySet()
						.iterator(); variablesIterator.hasNext();) {
					String currentVariable = variablesIterator.next();
					resourceName = resourceName.replace(currentVariable,
							variablesMap.get(currentVariable));
				}
			}

			if (f.isDirectory()) {
				IFolder newFolder = destFolder
						.getFolder(new Path(resourceName));
				try {
					// If a folder cannot be created, its whole subtree is skipped and logged, and
					// copying moves on to its siblings.
					newFolder.create(true, true, monitor);
					copyFiles(newFolder, f, variablesMap, monitor);
				} catch (CoreException e) {
					NodejsToolsCorePlugin.logError(
							"Error creating folder : " + resourceName
									+ ". Skipping it.", e);
				}
			} else {
				IFile newFile = destFolder.getFile(new Path(resourceName));
				FileInputStream inputStream = null;
				ByteArrayInputStream newFileInputStream = null;
				try {
					inputStream = new FileInputStream(f);
					// The text is decoded and later re-encoded with the platform default charset.
					String buffer = new String(Files.readAllBytes(Paths.get(f
							.getPath())));

					if (variablesMap != null) {
						for (Iterator<String> variablesIterator = variablesMap
								.keySet().iterator(); variablesIterator
								.hasNext();) {
							String currentVariable = variablesIterator.next();
							buffer = buffer.replace(currentVariable,
									variablesMap.get(currentVariable));
						}
					}
					newFileInputStream = new ByteArrayInputStream(
							buffer.getBytes());
					// Each file failure is logged and skipped, so one bad file does not stop the
					// rest of the template from being copied.
					newFile.create(newFileInputStream, true, monitor);
				} catch (CoreException | IOException e) {
					NodejsToolsCorePlugin.logError(
							"Error creating file : " + resourceName
									+ ". Skipping it.", e);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e1) {
							// Eating it
						}
					}
					if (newFileInputStream != null) {
						try {
							newFileInputStream.close();
						} catch (IOException e1) {
							// Eating it
						}
					}

				}
			}
		}
	}

	protected void configureAdditionalTernModules(IProject project, AbstractNodejsNewProjectDelegate delegate) {
		IIDETernProject ternProject = (IIDETernProject) TernResourcesManager.getTernProject(project);
		String[] ternModulesNames = delegate.getAdditionalTernModules();
		// When the delegate gives no module list, the method returns before saving the Tern
		// project.
		if (ternModulesNames == null) {
			return;
		}
		
		for (String ternModuleName : ternModulesNames) {			
			String moduleConfig = delegate.getTernModuleConfig(ternModuleName);
			String moduleConfigString = null;
			if ( moduleConfig != null ) {
				// The delegate's config text is wrapped in braces to form a JSON object. For
				// example, a value of "\"x\":1" becomes {"x":1}. When the config is null, the
				// module is added with its defaults.
				moduleConfigString = "{" + moduleConfig + "}";   //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			ITernModule ternModule = TernCorePlugin.getTernRepositoryManager().findTernModule(ternModuleName, ternProject);
			if (ternModule != null) {
				if ( moduleConfigString != null ){
					TernModuleHelper.update(ternModule, Json.parse(moduleConfigString), ternProject);
				} else {
					TernModuleHelper.update(ternModule,ternProject);
				}
			} else {
				// A missing module is logged and skipped; the remaining modules are still applied
				// and saved.
				NodejsToolsCorePlugin.logError("Unable to find tern module " + ternModuleName + " for project "+ ternProject.getName());
			}
		}

		
		try {
			ternProject.save();
		} catch (IOException e) {
			NodejsToolsCorePlugin.logError("Error saving project "+ ternProject.getName() + ": "+ e.getMessage());
		}
	}

	protected Map<String, String> getReplacementVariablesMap() {

		// Holds one entry mapping the project-name variable to the project name in lower case, so
		// "MyApp" becomes "myapp". The map is empty when the model has no project.
		Map<String, String> replacementVariables = new HashMap<String, String>();
		IProject project = (IProject)model.getProperty(IProjectCreationPropertiesNew.PROJECT);
		if  (project != null ){
			replacementVariables.put(INodejsProjectTemplateVariables.PROJECT_NAME_VARIABLE, project.getName().toLowerCase());
		}

		return replacementVariables;
	}
}
