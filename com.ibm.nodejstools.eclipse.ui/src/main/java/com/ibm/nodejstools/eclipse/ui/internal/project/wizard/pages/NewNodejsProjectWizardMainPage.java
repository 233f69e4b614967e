/*
 * First wizard page. It collects the project name and location through a NewProjectGroup bound to
 * the shared data model. It also offers a working-set choice that is held only in the SWT
 * WorkingSetGroup and never written to the model. The wizard reads that choice back through
 * getSelectedWorkingSets after finish, so the choice lives only as long as this page's widgets.
 */
package com.ibm.nodejstools.eclipse.ui.internal.project.wizard.pages;

import com.ibm.nodejstools.eclipse.core.internal.project.operations.INodejsProjectCreationProperties;
import com.ibm.nodejstools.eclipse.ui.internal.NodejsToolsHelpContexts;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WorkingSetGroup;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;
import org.eclipse.wst.common.frameworks.internal.operations.IProjectCreationPropertiesNew;
import org.eclipse.wst.common.frameworks.internal.ui.NewProjectGroup;

public class NewNodejsProjectWizardMainPage extends DataModelWizardPage implements INodejsProjectCreationProperties {

	protected NewProjectGroup projectNameGroup;
	protected WorkingSetGroup workingSetGroup;
	/**
	 * These are the ids of the working-set types the group lets the user choose or create,
	 * covering Java and plain resource working sets.
	 */
	static public String[] WORKING_SET_GROUPS = new String[] {
		"org.eclipse.jdt.ui.JavaWorkingSetPage", //$NON-NLS-1$
		"org.eclipse.ui.resourceWorkingSetPage" }; //$NON-NLS-1$

	public NewNodejsProjectWizardMainPage(IDataModel dataModel) {
		super(dataModel, "newNodejsProjectMainPage"); //$NON-NLS-1$
		setTitle(Messages.NODEJS_PROJECT_FIRST_PAGE_TITLE);
		setDescription(Messages.NODEJS_PROJECT_FIRST_PAGE_DESCRIPTION);
	}

	@Override
	protected Composite createTopLevelComposite(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout(1, true));
		top.setLayoutData(new GridData(GridData.FILL_BOTH));

		createProjectNameGroup(top);
		createWorkingSetGroup(top);

		setHelpContext(top);

		return top;
	}

	protected void setHelpContext(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, NodejsToolsHelpContexts.NEW_NODEJS_PROJECT);
	}

	protected void createProjectNameGroup(Composite parent) {
		// The group is given the page's data model, so it is bound directly to the name and
		// location properties.
		projectNameGroup = new NewProjectGroup(parent, model);
	}

	protected void createWorkingSetGroup(Composite parent) {
		// Passing null as the current working sets means none are preselected.
		workingSetGroup = new WorkingSetGroup(parent, null, WORKING_SET_GROUPS);
	}

	@Override
	protected String[] getValidationPropertyNames() {
		// Only these two properties are validated when deciding whether this page is complete.
		return new String[] { IProjectCreationPropertiesNew.PROJECT_NAME,
				IProjectCreationPropertiesNew.PROJECT_LOCATION };
	}

	@Override
	public void dispose() {
		projectNameGroup.dispose();
		// After this runs, getSelectedWorkingSets returns null, so the wizard must read the
		// selection before the page is disposed.
		workingSetGroup = null;
		super.dispose();
	}

	public IWorkingSet[] getSelectedWorkingSets() {
		// Returns null when the group was never created, for example if the page's controls were
		// never built.
		return (workingSetGroup != null) ? workingSetGroup.getSelectedWorkingSets() : null;
	}

}
