/*
 * Builds the Main tab of a launch configuration dialog. The tab chooses between running node-debug
 * and node-inspector, and collects ports, a web host, inspector flags, a stack frame count and an
 * optional SSL key and certificate. createControl lays out three groups of widgets, and their
 * listeners call updateLaunchConfigurationDialog on each change so the dialog re-runs isValid.
 * initializeFrom copies stored attributes into the widgets, performApply writes widget values back
 * into a working copy, and validateEntries checks them in a fixed order, stopping at the first
 * error. Script and SSL paths may hold variable expressions, which resolvePath and
 * LaunchConfigurationUtil expand before files are checked. Every widget is a field set in
 * createControl, so createControl must run before any method that reads them.
 */
package com.ibm.nodejstools.eclipse.ui.internal.nodeinspector;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.utils.LaunchConfigurationUtil;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Launch configuration tab shown under TAB_NAME. Its state lives only in the widget fields until
 * performApply copies it into a configuration.
 */
public class NodeInspectorMainTab extends AbstractLaunchConfigurationTab {
	public static final String TAB_NAME = "Main";
	
	/**
	 * Both are radio buttons in the same group, so selecting one clears the other. performApply
	 * stores each one's state as its own boolean attribute.
	 */
	private Button nodeDebugButton;
	private Button nodeInspectorButton;
	
	private Label scriptLabel;
	private Text scriptText;
	private Button searchButton;
	
	private Label debugPortLabel;
	private Text debugPortText;
	private Label webHostLabel;
	private Text webHostText;
	private Label webPortLabel;
	private Text webPortText;
	
	private Button breakButton;
	private Button cliButton;
	private Button liveEditButton;
	private Button preloadButton;
	private Button injectNetworkButton;
	private Button injectProfilesButton;
	private Button injectConsoleButton;
	private Label stackFramesLabel;
	private Spinner stackFramesSpinner;
	
	private Label sslKeyLabel;
	private Text sslKeyText;
	private Label sslCertLabel;
	private Text sslCertText;
	private Button browseSslKeyWorkspaceButton;
	private Button browseSslKeyFileSystemButton;
	private Button browseSslCertWorkspaceButton;
	private Button browseSslCertFileSystemButton;
  
	// Listeners
	private SelectionAdapter selectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			updateLaunchConfigurationDialog();
		}
	};
	
	/**
	 * Shared by every text field and the spinner. Any edit asks the dialog to refresh its buttons
	 * and messages, which calls isValid on this tab.
	 */
	private ModifyListener modifyListener  = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			updateLaunchConfigurationDialog();
		}
	};
	
	/**
	 * Rejects the whole insertion if any inserted character is not 0 to 9, by clearing doit. For
	 * example, pasting "80a0" is refused outright, while "8080" is accepted. Deletions arrive with
	 * an empty e.text, so the loop runs zero times and they always pass.
	 */
	private VerifyListener onlyDigitsListener = new VerifyListener() {
		@Override
		public void verifyText(VerifyEvent e) {
		    String text = e.text;
		    char[] chars = new char[text.length()];
		    text.getChars(0, chars.length, chars, 0);
		    for (int i = 0; i < chars.length; i++) {
		        if (!('0' <= chars[i] && chars[i] <= '9')) {
		            e.doit = false;
		            return;
		        }
		    }	        
		}
	};
	
	@Override
	public void createControl(Composite parent) {
		// Only vertical scrolling is requested, so content taller than the dialog scrolls while
		// the width follows the dialog.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite composite = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(composite);

		// The size is computed with width hint 0 and height hint 350. Used as the minimum size, it
		// makes a vertical scroll bar appear once the visible height drops below that. The
		// instanceof test holds here because composite was just created inside scrolledComposite.
		Point minSize = composite.computeSize(0, 350);
		composite.setSize(minSize);
		if (composite.getParent() instanceof ScrolledComposite) {
			ScrolledComposite scrolledParent = (ScrolledComposite) composite.getParent();
			scrolledParent.setMinSize(minSize);
			// Expanding in both directions lets the content stretch to fill the viewport when it
			// is larger than the minimum size.
			scrolledParent.setExpandHorizontal(true);
			scrolledParent.setExpandVertical(true);
		}

		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		layout.numColumns = 1;
		composite.setLayout(layout);
		
		// The single-column layout stacks the groups in this order. The program group's radio
		// listeners touch breakButton and cliButton, which only exist after
		// createConfigOptionsGroup runs; this works because those listeners fire only on user
		// clicks, after all three calls are done.
		createProgramGroup(composite);
		createGeneralOptionsGroup(composite);
		createConfigOptionsGroup(composite);
		
		// The outermost widget is the scrolled composite, so that is what the dialog hosts.
		setControl(scrolledComposite);
	}

	private void createProgramGroup(Composite parent) {
		Group programGroup = new Group(parent, SWT.NONE);
		programGroup.setText(Messages.NODEINSPECTOR_MAINTAB_PROGRAM);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		programGroup.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		// Three columns: the two radio buttons plus a padding label fill the first row, and the
		// script label, text field and workspace button fill the second.
		layout.numColumns = 3;
		programGroup.setLayout(layout);
		programGroup.setFont(parent.getFont());

		// Choosing node-debug turns the script field, its browse button and the break and cli
		// checkboxes back on, then refreshes so validation runs again.
		nodeDebugButton = createRadioButton(programGroup, "node-debug");
		nodeDebugButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				scriptText.setEnabled(true);
				searchButton.setEnabled(true);
				breakButton.setEnabled(true);
				cliButton.setEnabled(true);
				updateLaunchConfigurationDialog();
			}
		});
		
		// Choosing node-inspector disables the same four controls but keeps their values.
		// performApply still saves them, and validateEntries then skips the script check.
		nodeInspectorButton = createRadioButton(programGroup, "node-inspector");
		nodeInspectorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				scriptText.setEnabled(false);
				searchButton.setEnabled(false);
				breakButton.setEnabled(false);
				cliButton.setEnabled(false);
				updateLaunchConfigurationDialog();
			}
		});
		
		// This empty label fills the first row's third cell, so the script label starts on the
		// second row.
		new Label(programGroup,SWT.NONE).setText("");
		
		scriptLabel = new Label(programGroup, SWT.NONE);
		scriptLabel.setText(Messages.NODEINSPECTOR_MAINTAB_MAIN_SCRIPT_FILE);
		scriptText = new Text(programGroup, SWT.SINGLE | SWT.BORDER);
		scriptText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		scriptText.setFont(parent.getFont());
		scriptText.addModifyListener(modifyListener);
		searchButton = createPushButton(programGroup, Messages.NODEINSPECTOR_BUTTON_WORKSPACE, null);
		// browseWorkspace returns null when the dialog is cancelled. In that case the field keeps
		// its current text.
		searchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String scriptFile = browseWorkspace(Messages.NODEINSPECTOR_MAINTAB_MAIN_SCRIPT_DESCRIPTION);
				if (scriptFile != null && !scriptFile.equals("")) { //$NON-NLS-1$
					scriptText.setText(scriptFile);
					updateLaunchConfigurationDialog();
				}
			}
		});
	}

	private void createGeneralOptionsGroup(Composite parent) {
		Group generalOptionsGroup = new Group(parent, SWT.NONE);
		generalOptionsGroup.setText(Messages.NODEINSPECTOR_MAINTAB_GENERAL_OPTIONS);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		generalOptionsGroup.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		generalOptionsGroup.setLayout(layout);
		generalOptionsGroup.setFont(parent.getFont());
		
		debugPortLabel = new Label(generalOptionsGroup, SWT.NONE);
		debugPortLabel.setText(Messages.NODEINSPECTOR_MAINTAB_DEBUG_PORT);
		debugPortText = new Text(generalOptionsGroup, SWT.SINGLE | SWT.BORDER);
		// Together with onlyDigitsListener, the five-character limit keeps the port text to at
		// most five digits.
		debugPortText.setTextLimit(5);
		debugPortText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		debugPortText.setFont(parent.getFont());
		debugPortText.addModifyListener(modifyListener);
		debugPortText.addVerifyListener(onlyDigitsListener);
		
		webHostLabel = new Label(generalOptionsGroup, SWT.NONE);
		webHostLabel.setText(Messages.NODEINSPECTOR_MAINTAB_WEB_HOST);
		webHostText = new Text(generalOptionsGroup, SWT.SINGLE | SWT.BORDER);
		webHostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		webHostText.setFont(parent.getFont());
		webHostText.addModifyListener(modifyListener);
		
		webPortLabel = new Label(generalOptionsGroup, SWT.NONE);
		webPortLabel.setText(Messages.NODEINSPECTOR_MAINTAB_WEB_PORT);
		webPortText = new Text(generalOptionsGroup, SWT.SINGLE | SWT.BORDER);
		webPortText.setTextLimit(5);
		webPortText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		webPortText.setFont(parent.getFont());
		webPortText.addModifyListener(modifyListener);
		webPortText.addVerifyListener(onlyDigitsListener);
	}
	
	private void createConfigOptionsGroup(Composite parent) {
		Group configOptionsGroup = new Group(parent, SWT.NONE);
		configOptionsGroup.setText(Messages.NODEINSPECTOR_MAINTAB_CONFIG_OPTIONS);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		configOptionsGroup.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		configOptionsGroup.setLayout(layout);
		configOptionsGroup.setFont(parent.getFont());
		
		// Each checkbox shares selectionListener, so toggling any flag triggers a refresh and
		// revalidation.
		breakButton = createCheckButton(configOptionsGroup, Messages.NODEINSPECTOR_MAINTAB_BREAK);
		breakButton.addSelectionListener(selectionListener);
		
		cliButton = createCheckButton(configOptionsGroup, Messages.NODEINSPECTOR_MAINTAB_CLI);
		cliButton.addSelectionListener(selectionListener);
		
		liveEditButton = createCheckButton(configOptionsGroup, Messages.NODEINSPECTOR_MAINTAB_LIVE_EDIT);
		liveEditButton.addSelectionListener(selectionListener);
		
		preloadButton = createCheckButton(configOptionsGroup, Messages.NODEINSPECTOR_MAINTAB_PRELOAD);
		preloadButton.addSelectionListener(selectionListener);
		
		injectNetworkButton = createCheckButton(configOptionsGroup, Messages.NODEINSPECTOR_MAINTAB_INJECT_NETWORK);
		injectNetworkButton.addSelectionListener(selectionListener);
		
		injectProfilesButton = createCheckButton(configOptionsGroup, Messages.NODEINSPECTOR_MAINTAB_INJECT_PROFILES);
		injectProfilesButton.addSelectionListener(selectionListener);
		
		injectConsoleButton = createCheckButton(configOptionsGroup, Messages.NODEINSPECTOR_MAINTAB_INJECT_CONSOLE);
		injectConsoleButton.addSelectionListener(selectionListener);
		
		Composite stackFramesComposite = new Composite(configOptionsGroup, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		stackFramesComposite.setLayoutData(gd);
		layout = new GridLayout();
		layout.numColumns = 2;
		// With a zero margin, the label and spinner line up with the checkboxes above them.
		layout.marginWidth = 0;
		stackFramesComposite.setLayout(layout);
		
		stackFramesLabel = new Label(stackFramesComposite, SWT.NONE);
		stackFramesLabel.setText(Messages.NODEINSPECTOR_MAINTAB_STACK_FRAMES);
		stackFramesSpinner = new Spinner(stackFramesComposite, SWT.BORDER);
		// The arguments are selection, minimum 1, maximum 100, zero decimal digits, step 1 and
		// page step 10. The value therefore stays a whole number from 1 to 100.
		stackFramesSpinner.setValues(NodejsToolsConstants.NINSP_DEFAULT_STACK_FRAMES, 1, 100, 0, 1, 10);
		stackFramesSpinner.addModifyListener(modifyListener);
		// This Verify listener refreshes the dialog on typed spinner input, in addition to the
		// modify listener.
		stackFramesSpinner.addListener(SWT.Verify, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				updateLaunchConfigurationDialog();
			}
		});
		
		Composite sslComposite = new Composite(configOptionsGroup, SWT.NONE);
		// Four columns give each SSL row a label, a text field, a workspace button and a file
		// system button. The key row comes first, then the cert row.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		layout = new GridLayout(4, false);
	    sslComposite.setLayoutData(gd);
	    sslComposite.setLayout(layout);
	        
	    sslKeyLabel = new Label(sslComposite, SWT.NONE);
	    sslKeyLabel.setText(Messages.NODEINSPECTOR_MAINTAB_SSL_KEY);
		sslKeyText = new Text(sslComposite, SWT.SINGLE | SWT.BORDER);
		sslKeyText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sslKeyText.setFont(parent.getFont());
		sslKeyText.addModifyListener(modifyListener);
		browseSslKeyWorkspaceButton = createPushButton(sslComposite, Messages.NODEINSPECTOR_BUTTON_WORKSPACE, null);
		browseSslKeyWorkspaceButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String sslKeyFile = browseWorkspace(Messages.NODEINSPECTOR_MAINTAB_SSL_KEY_DESCRIPTION);
				if (sslKeyFile != null && !sslKeyFile.equals("")) { //$NON-NLS-1$
					sslKeyText.setText(sslKeyFile);
					updateLaunchConfigurationDialog();
				}
			}
		});
		// The file system dialog returns a plain absolute path, whereas the workspace button
		// stores a variable expression. validateEntries accepts both because it resolves the text
		// before checking that the file exists.
		browseSslKeyFileSystemButton = createPushButton(sslComposite, Messages.NODEINSPECTOR_BUTTON_FILE_SYSTEM, null);
		browseSslKeyFileSystemButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String sslKeyFile = browseFileSystem(getShell());
				if (sslKeyFile != null && !sslKeyFile.equals("")) { //$NON-NLS-1$
					sslKeyText.setText(sslKeyFile);
					updateLaunchConfigurationDialog();
				}
			}
		});
		
		sslCertLabel = new Label(sslComposite, SWT.NONE);
		sslCertLabel.setText(Messages.NODEINSPECTOR_MAINTAB_SSL_CERT);
		sslCertText = new Text(sslComposite, SWT.SINGLE | SWT.BORDER);
		sslCertText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sslCertText.setFont(parent.getFont());
		sslCertText.addModifyListener(modifyListener);
		browseSslCertWorkspaceButton = createPushButton(sslComposite, Messages.NODEINSPECTOR_BUTTON_WORKSPACE, null);
		browseSslCertWorkspaceButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String sslCertFile = browseWorkspace(Messages.NODEINSPECTOR_MAINTAB_SSL_CERT_DESCRIPTION);
				if (sslCertFile != null && !sslCertFile.equals("")) { //$NON-NLS-1$
					sslCertText.setText(sslCertFile);
					updateLaunchConfigurationDialog();
				}
			}
		});
		// Same handling as the key's file system button, but the result goes into the certificate
		// field.
		browseSslCertFileSystemButton = createPushButton(sslComposite, Messages.NODEINSPECTOR_BUTTON_FILE_SYSTEM, null);
		browseSslCertFileSystemButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String sslCertFile = browseFileSystem(getShell());
				if (sslCertFile != null && !sslCertFile.equals("")) { //$NON-NLS-1$
					sslCertText.setText(sslCertFile);
					updateLaunchConfigurationDialog();
				}
			}
		});
	}
	
	/**
	 * Opens a dialog to select a file within the workspace.
	 * 
	 * @return String The file system location of the selected file,
	 *         or null if nothing was selected.
	 */
	protected String browseFiles() {
		// Lists file resources from the whole workspace root. The first selected entry is mapped
		// to its location on disk and returned as an OS-specific path string.
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		ResourceListSelectionDialog dialog = new ResourceListSelectionDialog(getShell(), root, IResource.FILE);
		
		dialog.setTitle(Messages.NODEINSPECTOR_DIALOG_TITLE_SEARCH_FILE);
		if(dialog.open() == Window.OK) {
			Object[] files = dialog.getResult();
			IFile file = (IFile)files[0];
			
			// findMember looks the file up again by its full workspace path, and getLocation turns
			// it into a file system path.
			return (files == null) ? null :
					ResourcesPlugin.getWorkspace().getRoot().findMember(file.getFullPath()).getLocation().toOSString();
		} else {
			return null;
		}
	}
	
	protected String browseWorkspace(String description) {
		// Shows the workspace as a tree, using the standard workbench label and content providers.
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getControl().getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setAllowMultiple(false);
		// Shows projects only when they exist and are open, plus every folder and file. Any other
		// element is hidden.
		dialog.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if(element instanceof IProject) {
					IProject project = (IProject)element;
					if(project != null && project.exists() && project.isOpen()) {
						return true;
					}
				}
				
				if(element instanceof IFolder || element instanceof IFile) {
					return true;
				}
				
				return false;
			}
		});
		dialog.setTitle(Messages.NODEINSPECTOR_DIALOG_TITLE_CHOOSE_FILE);
		dialog.setMessage(description);
		// Enables OK only when the first selected element is a file, so a project or folder cannot
		// be returned. Both statuses carry an empty message.
		dialog.setValidator(new ISelectionStatusValidator() {
			
			@Override
			public IStatus validate(Object[] selection) {
				if(selection != null && selection.length > 0 && selection[0] instanceof IFile) {
					return new Status(IStatus.OK, NodejsToolsUIPlugin.PLUGIN_ID, IStatus.OK, "", null);
				}
				
				return new Status(IStatus.ERROR, NodejsToolsUIPlugin.PLUGIN_ID, IStatus.ERROR, "", null); //$NON-NLS-1$
			}
		});
		if(dialog.open() == Window.OK) {
			IFile file = (IFile)dialog.getFirstResult();
			if(file != null) {
				// Returns a variable expression rather than a disk path. For example, the file
				// /demo/app.js becomes ${workspace_loc:/demo/app.js}, which resolves against the
				// workspace location when it is read.
				return VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression("workspace_loc", file.getFullPath().toString()); //$NON-NLS-1$
			}
		}
		
		return null;
	}
	
	protected String browseFileSystem(Shell shell) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		// The single "*.*" filter lists all files. open returns the chosen path, or null when the
		// dialog is cancelled.
		dialog.setFilterExtensions(new String[]{"*.*"});
		return dialog.open();
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// Attribute defaults: node-debug selected, break on, cli off, and the remaining flags
			// on. Ports, host and stack frames fall back to the constants in NodejsToolsConstants,
			// while script and SSL paths fall back to empty. If any read throws CoreException, the
			// remaining widgets are left as they were and the message is shown.
			nodeDebugButton.setSelection(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_NODE_DEBUG_PROGRAM, true));
			nodeInspectorButton.setSelection(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_NODE_INPECTOR_PROGRAM, false));
			
			// setText here fires modifyListener, so loading also triggers revalidation.
			scriptText.setText(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_SCRIPT, ""));
			
			debugPortText.setText(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_DEBUG_PORT, NodejsToolsConstants.NINSP_DEFAULT_DEBUG_PORT));
			webHostText.setText(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_WEB_HOST, NodejsToolsConstants.NINSP_DEFAULT_WEB_HOST));
			webPortText.setText(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_WEB_PORT, NodejsToolsConstants.NINSP_DEFAULT_WEB_PORT));
			
			breakButton.setSelection(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_BREAK, true));
			cliButton.setSelection(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_CLI, false));
			liveEditButton.setSelection(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_LIVE_EDIT, true));
			preloadButton.setSelection(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_PRELOAD, true));
			injectNetworkButton.setSelection(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_INJECT_NETWORK, true));
			injectProfilesButton.setSelection(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_INJECT_PROFILES, true));
			injectConsoleButton.setSelection(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_INJECT_CONSOLE, true));
			stackFramesSpinner.setSelection(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_STACK_FRAMES, NodejsToolsConstants.NINSP_DEFAULT_STACK_FRAMES));
			
			sslKeyText.setText(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_SSL_KEY, ""));
			sslCertText.setText(configuration.getAttribute(NodejsToolsConstants.NINSP_ATTR_SSL_CERT, ""));
			
			// The radio listeners toggle these controls on click. initializeFrom sets the
			// selection programmatically, which fires no event, so the state of either program has
			// to be mirrored here by hand.
			if(nodeInspectorButton.getSelection() == true) {
				// these options only apply to node-debug
				scriptText.setEnabled(false);
				searchButton.setEnabled(false);
				breakButton.setEnabled(false);
				cliButton.setEnabled(false);
			} else {
				scriptText.setEnabled(true);
				searchButton.setEnabled(true);
				breakButton.setEnabled(true);
				cliButton.setEnabled(true);
			}
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_NODE_DEBUG_PROGRAM, nodeDebugButton.getSelection());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_NODE_INPECTOR_PROGRAM, nodeInspectorButton.getSelection());
		
		// Text values are trimmed before storing, so surrounding spaces typed in a field are not
		// saved.
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_SCRIPT, scriptText.getText().trim());
		
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_DEBUG_PORT, debugPortText.getText().trim());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_WEB_HOST, webHostText.getText().trim());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_WEB_PORT, webPortText.getText().trim());
		
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_BREAK, breakButton.getSelection());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_CLI, cliButton.getSelection());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_LIVE_EDIT, liveEditButton.getSelection());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_PRELOAD, preloadButton.getSelection());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_INJECT_NETWORK, injectNetworkButton.getSelection());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_INJECT_PROFILES, injectProfilesButton.getSelection());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_INJECT_CONSOLE, injectConsoleButton.getSelection());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_STACK_FRAMES, stackFramesSpinner.getSelection());
		
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_SSL_KEY, sslKeyText.getText().trim());
		configuration.setAttribute(NodejsToolsConstants.NINSP_ATTR_SSL_CERT, sslCertText.getText().trim());
		
		// Records the resource that LaunchConfigurationUtil derives from the trimmed script text
		// as the configuration's mapped resources.
		configuration.setMappedResources(LaunchConfigurationUtil.getResource(scriptText.getText().trim()));
		
		if(!scriptText.getText().trim().equals("")) {
			// The script text is resolved and made absolute, then mapped back to a workspace file.
			// For example, ${workspace_loc:/demo/app.js} could resolve to /ws/demo/app.js, whose
			// project location /ws/demo gets stored. If the script is outside the workspace or
			// missing, NODE_ATTR_APP_PROJECT keeps whatever value it had before.
			File file = new File(resolvePath(scriptText.getText().trim()));
			IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(Path.fromOSString(file.getAbsolutePath()));
			if (iFile != null && iFile.exists()) {
				String project = iFile.getProject().getLocation().toOSString();
				configuration.setAttribute(NodejsToolsConstants.NODE_ATTR_APP_PROJECT, project);
			}
		}
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// The launchConfig argument is not read; validity is judged from the current widget
		// contents.
		return validateEntries();
	}
	
	// Validate user entries
	private boolean validateEntries() {
		// Clearing first means a run where every check passes leaves no stale error shown.
		setErrorMessage(null);
		
		String scriptFile = scriptText.getText().trim();
		// A main script is required only for node-debug. With node-inspector selected, the script
		// checks are skipped entirely.
		if(nodeDebugButton.getSelection()) {
			// When node-debug is selected, the main script has to be configured
			if(scriptFile.length() <= 0) {
				setErrorMessage(Messages.NODEINSPECTOR_ERROR_SPECIFY_MAIN_FILE);
				return false;
			} else {
				// check if file exists
				try {
					// If resolving throws, scriptFile keeps the text as typed. The lookup below
					// then treats it as a plain path, and an unresolved expression finds no file.
					scriptFile = LaunchConfigurationUtil.resolveValue(scriptFile);
				} catch (CoreException e) {
				}
				IFile file = null;
				if (scriptFile != null) {
					Path scriptPath = new Path(scriptFile);
					// getFileForLocation maps a disk path to a workspace file. A script that
					// exists on disk but outside the workspace therefore still fails this check.
					file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(scriptPath);
				}
				if (file == null || !file.exists()) {
					setErrorMessage(Messages.NODEINSPECTOR_ERROR_MAIN_FILE_NOT_EXISTS);
					return false;
				}
			}	
		}
		
		// The port and host fields are checked only for being non-empty, each in turn. The first
		// empty one sets its message and stops validation.
		String debugPort = debugPortText.getText().trim();
		if(debugPort.length() < 1) {
			setErrorMessage(Messages.NODEINSPECTOR_ERROR_SPECIFY_DEBUG_PORT);
			return false;
		}
		
		String webHost = webHostText.getText().trim();
		if(webHost.length() < 1) {
			setErrorMessage(Messages.NODEINSPECTOR_ERROR_SPECIFY_WEB_HOST);
			return false;
		}
		
		String webPort = webPortText.getText().trim();
		if(webPort.length() < 1) {
			setErrorMessage(Messages.NODEINSPECTOR_ERROR_SPECIFY_WEB_PORT);
			return false;
		}
		
		// Check debugPort & webPort are not the same
		if (debugPort.equals(webPort)) {
			setErrorMessage(Messages.NODEINSPECTOR_ERROR_SAME_DEBUG_AND_WEB_PORT);
			return false;
		}
		
		String sslKeyFile = sslKeyText.getText();
		String sslCertFile = sslCertText.getText();
		
		// Check if files exist, if user entered them
		if (sslKeyFile.length() > 0) {
			File file = new File(resolvePath(sslKeyFile));
			if (!file.exists()) {
				setErrorMessage(Messages.NODEINSPECTOR_ERROR_SSL_KEY_FILE_NOT_EXISTS);
				return false;
			}
		}
		if (sslCertFile.length() > 0) {
			File file = new File(resolvePath(sslCertFile));
			if (!file.exists()) {
				setErrorMessage(Messages.NODEINSPECTOR_ERROR_SSL_CERT_FILE_NOT_EXISTS);
				return false;
			}
		}
		
		//User has to enter both files
		if (sslKeyFile.length() > 0 && sslCertFile.length() <= 0) {
			setErrorMessage(Messages.NODEINSPECTOR_ERROR_SPECIFY_SSL_CERT_FILE);
			return false;
		}
		if (sslCertFile.length() > 0 && sslKeyFile.length() <= 0) {
			setErrorMessage(Messages.NODEINSPECTOR_ERROR_SPECIFY_SSL_KEY_FILE);
			return false;
		}
		
		return true;
	}

	// Resolves variables such as ${workspace_loc:...}; falls back to the raw path
	private String resolvePath(String path) {
		try {
			// If resolution returns null or throws CoreException, the input comes back unchanged.
			// An unknown variable is then tested as literal text.
			String resolved = LaunchConfigurationUtil.resolveValue(path);
			if (resolved != null) {
				return resolved;
			}
		} catch (CoreException e) {
		}
		return path;
	}

	/**
	 * Builds a composite with the given number of columns of unequal width and the given font. Its
	 * grid data uses the fill style bits passed in and spans hspan columns.
	 */
	public Composite createComposite(Composite parent, Font font, int columns, 
			final int hspan, int fill) {
		Composite g = new Composite(parent, SWT.NONE);
		g.setLayout(new GridLayout(columns, false));
		g.setFont(font);
		GridData gd = new GridData(fill);
		gd.horizontalSpan = hspan;
		g.setLayoutData(gd);
		return g;
	}
	
	@Override
	public Image getImage() {
		// The icon comes from the plugin's image lookup, keyed by the node inspector icon
		// constant.
		return NodejsToolsUIPlugin.getImage(NodejsToolsUIConstants.NODE_INSPECTOR_ICON);
	}

	@Override
	public String getName() {
		// The constant "Main" is used as this tab's label.
		return TAB_NAME;
	}
}
