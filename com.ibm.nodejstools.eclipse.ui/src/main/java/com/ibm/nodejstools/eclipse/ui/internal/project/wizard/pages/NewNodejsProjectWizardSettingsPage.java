/*
 * Second wizard page. It shows the project template ids in a single-selection table, with the
 * selected template's label and description in a panel beside it. The chosen id is written to the
 * data model's template property. A checkbox is bound to the install-dependencies property.
 * Template ids come from the core utility and are filtered to those that have a label decorator.
 * Labels and descriptions come from the shared decorator manager. The initial selection is the
 * model's default template, and setting it fires the listener, which fills both the model property
 * and the description panel before the user acts.
 */
package com.ibm.nodejstools.eclipse.ui.internal.project.wizard.pages;

import com.ibm.nodejstools.eclipse.core.internal.project.operations.INodejsProjectCreationProperties;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;
import com.ibm.nodejstools.eclipse.ui.internal.NodejsToolsHelpContexts;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.ui.internal.project.templates.decorators.NodejsProjectTemplateLabelDecoratorManager;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

public class NewNodejsProjectWizardSettingsPage extends DataModelWizardPage implements INodejsProjectCreationProperties {
	/**
	 * Width hint, in pixels, for the description group. Together with the wrapping label it makes
	 * long descriptions wrap instead of widening the page.
	 */
	private static final int DESCRIPTION_WIDTH = 300;
	/**
	 * Left indent, in pixels, of the list-and-description row under the "templates" label.
	 */
	private static final int SIZING_PROJECT_TEMPLATES_MARGIN_LEFT = 30;
	/**
	 * Used in place of null text, because SWT labels and groups reject a null string.
	 */
	private final static String EMPTY_STRING = ""; //$NON-NLS-1$

	protected TableViewer templatesList;
	protected Label templateDescriptionLabel;
	protected Group selectedTemplateDescriptionGroup;

	public NewNodejsProjectWizardSettingsPage(IDataModel model) {
		super(model, "newNodejsProjectSettingsPage"); //$NON-NLS-1$
		setTitle(Messages.NODEJS_PROJECT_SETTINGS_PAGE_TITLE);
		setDescription(Messages.NODEJS_PROJECT_SETTINGS_PAGE_DESCRIPTION);
	}

	@Override
	protected Composite createTopLevelComposite(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout(1, true));
		top.setLayoutData(new GridData(GridData.FILL_BOTH));

		createProjectTemplatesGroup(top);
		createExtraSettingsGroup(top);

		setHelpContext(top);

		return top;
	}

	@Override
	protected String[] getValidationPropertyNames() {
		// Only the template property is validated on this page.
		return new String[] { INodejsProjectCreationProperties.NODEJS_PROJECT_TEMPLATE };
	}

	protected void createProjectTemplatesGroup(Composite parent) {
		Composite topContainer = new Composite(parent, SWT.NONE);
		GridLayout containerLayout = new GridLayout(1, true);
		topContainer.setLayout(containerLayout);
		topContainer.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		Label projectTemplatesLabel = new Label(topContainer, SWT.NONE);
		projectTemplatesLabel.setText(Messages.NODEJS_PROJECT_SETTINGS_PAGE_PROJECT_TEMPLATES_LABEL);

		Composite projectTemplatesComposite = new Composite(topContainer, SWT.NONE);
		GridLayout projectTemplatesLayout = new GridLayout();
		// Two columns: the template table on the left and the description group on the right.
		projectTemplatesLayout.numColumns = 2;
		projectTemplatesLayout.marginWidth = 0;
		projectTemplatesLayout.marginHeight = 0;
		projectTemplatesLayout.marginTop = 0;
		projectTemplatesLayout.marginBottom = 0;
		projectTemplatesLayout.marginRight = 0;
		projectTemplatesLayout.marginLeft = SIZING_PROJECT_TEMPLATES_MARGIN_LEFT;

		projectTemplatesComposite.setLayout(projectTemplatesLayout);
		projectTemplatesComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		// SWT.SINGLE guarantees that the selection's first element is the only chosen template.
		templatesList = new TableViewer(projectTemplatesComposite, SWT.BORDER | SWT.SINGLE);
		GridData templatesListGridData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		templatesList.getControl().setLayoutData(templatesListGridData);

		selectedTemplateDescriptionGroup = new Group(projectTemplatesComposite, SWT.NONE);
		selectedTemplateDescriptionGroup.setLayout(new GridLayout());
		// Unlike the table, this group does not grab extra horizontal space, so spare width goes
		// to the table and the group stays near DESCRIPTION_WIDTH.
		GridData gridDataDescriptionGroup = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
		gridDataDescriptionGroup.widthHint = DESCRIPTION_WIDTH;
		selectedTemplateDescriptionGroup.setLayoutData(gridDataDescriptionGroup);

		templateDescriptionLabel = new Label(selectedTemplateDescriptionGroup, SWT.WRAP);
		GridData gridDataDescriptionLabel = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		templateDescriptionLabel.setLayoutData(gridDataDescriptionLabel);

		configureTemplateList();
	}

	private void configureTemplateList() {
		// The input is expected to be a Set of template id strings, and the elements shown are a
		// subset of those ids.
		templatesList.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				/**
				 * We filter out all the templates that do not have a decorator
				 */

				@SuppressWarnings("unchecked")
				Set<String> data = (Set<String>) inputElement;
				// Ids to drop are gathered first and removed after the loop, because removing from
				// the set inside the for-each loop would break the iteration.
				Set<String> templatesToRemove = new HashSet<String>();
				for (String templateId : data) {
					if (!NodejsProjectTemplateLabelDecoratorManager.hasDecorator(templateId)) {
						if (data.contains(templateId)) {
							templatesToRemove.add(templateId);
						}
					}
				}
				// The removal changes the input set itself. For example, with input {a, b} where
				// only a has a decorator, the set becomes {a} and [a] is returned.
				data.removeAll(templatesToRemove);
				return data.toArray(new Object[0]);
			}
		});
		templatesList.setInput(NodejsToolsCoreUtil.getNodejsProjectTemplateIds());

		// One manager instance serves both as the table's label provider and as the source of the
		// description text in the listener.
		final NodejsProjectTemplateLabelDecoratorManager decorator = NodejsProjectTemplateLabelDecoratorManager.getInstance();
		templatesList.setLabelProvider(decorator);
		templatesList.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection ss = (IStructuredSelection) event.getSelection();
					// Elements are template ids, so the first element is cast to String. An empty
					// selection gives null, and that null is written to the model.
					String selectedTemplate = (String) ss.getFirstElement();
					model.setProperty(INodejsProjectCreationProperties.NODEJS_PROJECT_TEMPLATE, selectedTemplate);

					String selectedTemplateLabel = decorator.getText(selectedTemplate);
					// The group's title shows the decorator's label for the template, or stays
					// blank when the decorator has none.
					selectedTemplateDescriptionGroup.setText((selectedTemplateLabel != null) ? selectedTemplateLabel : EMPTY_STRING);

					String selectedTemplateDescription = decorator.getDescription(selectedTemplate);
					templateDescriptionLabel.setText((selectedTemplateDescription != null) ? selectedTemplateDescription : EMPTY_STRING);
				}
			}
		});

		// Setting the selection fires the listener above. This line must come after
		// addSelectionChangedListener, or the model property and the description panel would not
		// be filled for the default template.
		templatesList.setSelection(new StructuredSelection(model.getDefaultProperty(INodejsProjectCreationProperties.NODEJS_PROJECT_TEMPLATE)));
	}

	protected void createExtraSettingsGroup(Composite parent) {
		Composite topContainer = new Composite(parent, SWT.NONE);
		topContainer.setLayout(new GridLayout(1, true));
		topContainer.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		Button installDepsBtn = new Button(topContainer, SWT.CHECK);
		installDepsBtn.setText(Messages.NODEJS_PROJECT_SETTINGS_INSTALL_DEPENDENDENCIES_BUTTON_LABEL);
		// The model's sync helper binds the checkbox to the install-dependencies property, so the
		// box and the property stay in step without a separate listener.
		synchHelper.synchCheckbox(installDepsBtn, INodejsProjectCreationProperties.NODEJS_INSTALL_DEPENDENCIES, new Control[] { installDepsBtn });
	}

	protected void setHelpContext(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, NodejsToolsHelpContexts.NEW_NODEJS_PROJECT);
	}

}
