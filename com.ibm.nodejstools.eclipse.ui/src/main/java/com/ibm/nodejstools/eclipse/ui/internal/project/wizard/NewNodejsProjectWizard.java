/*
 * Creates a Node.js project through a WST data model that both wizard pages read and write. The
 * default provider supplies that model. After the creation operation completes, postPerformFinish
 * does three things in order: it switches to the Node perspective, adds the project to the working
 * sets picked on the main page, and opens the project's main file. It finds the main file by
 * reading package.json. The pages are built once and reused on later doAddPages calls.
 */
package com.ibm.nodejstools.eclipse.ui.internal.project.wizard;

import com.ibm.nodejstools.eclipse.core.internal.project.operations.NodejsProjectCreationDataModelProvider;
import com.ibm.nodejstools.eclipse.core.utils.PackageJsonParser;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.ui.internal.project.wizard.pages.NewNodejsProjectWizardMainPage;
import com.ibm.nodejstools.eclipse.ui.internal.project.wizard.pages.NewNodejsProjectWizardSettingsPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.internal.registry.ConfigurationElementHandle;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;
import org.eclipse.wst.common.frameworks.internal.operations.IProjectCreationPropertiesNew;
import org.eclipse.wst.jsdt.internal.ui.workingsets.WorkingSetConfigurationBlock;

public class NewNodejsProjectWizard extends DataModelWizard implements INewWizard {
	private static final String PACKAGE_JSON_FILENAME = "package.json"; //$NON-NLS-1$
	private NewNodejsProjectWizardMainPage mainPage;
	private NewNodejsProjectWizardSettingsPage settingsPage;

	@Override
	protected void doAddPages() {
		// The guard keeps the same page objects if pages are added more than once.
		if (mainPage == null) {
			mainPage = new NewNodejsProjectWizardMainPage(getDataModel());
			settingsPage = new NewNodejsProjectWizardSettingsPage(getDataModel());
		}
		addPage(mainPage);
		addPage(settingsPage);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {}

	@Override
	public Image getDefaultPageImage() {
		return NodejsToolsUIPlugin.getImage("/icons/node-64x64.png"); //$NON-NLS-1$
	}

	@Override
	protected IDataModelProvider getDefaultProvider() {
		// This provider supplies the data model that getDataModel returns, and both pages are
		// built on that model.
		return new NodejsProjectCreationDataModelProvider();
	}

	@Override
	public String getWindowTitle() {
		return Messages.NODEJS_PROJECT_WIZARD_TITLE;
	}

	@Override
	protected void postPerformFinish() throws InvocationTargetException {
		super.postPerformFinish();

		// Configuration element whose every attribute resolves to the Node perspective id
		IConfigurationElement configElement = new ConfigurationElementHandle(null, 0) {
			@Override
			public String getAttribute(final String name) {
				return "com.ibm.nodejstools.eclipse.ui.internal.Node"; //$NON-NLS-1$
			}
		};

		// updatePerspective looks up perspective ids through getAttribute on the element. The
		// handle above answers every lookup with the Node perspective id, so that is the
		// perspective it uses.
		BasicNewProjectResourceWizard.updatePerspective(configElement);

		final IProject project = (IProject) getDataModel().getProperty(IProjectCreationPropertiesNew.PROJECT);
		// This is null if the main page never created its working-set group. In that case the
		// working-set step is skipped.
		final IWorkingSet[] workingSets = mainPage.getSelectedWorkingSets();
		if (workingSets != null) {
			WorkingSetConfigurationBlock.addToWorkingSets(project, workingSets);
		}

		// With no active workbench window, the reveal-and-open step is skipped entirely and the
		// project is left as created.
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			IFile packageJsonFile = project.getFile(PACKAGE_JSON_FILENAME);
			if (packageJsonFile != null && packageJsonFile.isAccessible()) {
				// The path read from package.json is resolved against the project root. For
				// example, a main value of "app.js" becomes the project's app.js file.
				String mainFilePath = PackageJsonParser.getMainFilePath(packageJsonFile);
				IFile mainFile = project.getFile(mainFilePath);
				if (mainFile != null && mainFile.isAccessible()) {
					// The file is selected in the workbench window before its editor is opened.
					BasicNewResourceWizard.selectAndReveal(mainFile, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(mainFile.getName());
					// If no default editor is registered for the file's name, it falls back to the
					// JSDT JavaScript editor by id.
					if (desc == null) {
						desc = PlatformUI.getWorkbench().getEditorRegistry().findEditor("org.eclipse.wst.jsdt.ui.CompilationUnitEditor"); //$NON-NLS-1$
					}
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					if (page != null) {
						try {
							page.openEditor(new FileEditorInput(mainFile), desc.getId());
						} catch (PartInitException e) {
							// The project already exists at this point, so a failure to open the
							// editor is only logged as a warning.
							NodejsToolsUIPlugin.logWarning("Could not open main file in default editor: " + e.getMessage());
						}
					}
				}
			}
		}
	}

	@Override
	public void dispose() {
		// Clearing both fields makes a later doAddPages build fresh pages instead of reusing
		// disposed ones.
		mainPage = null;
		settingsPage = null;
		super.dispose();
	}
}
