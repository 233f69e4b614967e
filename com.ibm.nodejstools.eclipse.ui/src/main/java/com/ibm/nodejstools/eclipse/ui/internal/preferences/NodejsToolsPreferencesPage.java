/*
 * Builds the preference page that shows the default JavaScript runtime location, a download link,
 * and two file fields for the inspector and debug script paths stored in the UI plugin's
 * preference store. createFieldEditors stacks these sections in a single column. The two
 * FileFieldEditor fields are registered with addField, so the base page loads and stores their
 * values. Every property change re-runs validateFields through checkState, which marks the page
 * invalid when a path fails the editor's check or names a different file.
 */
package com.ibm.nodejstools.eclipse.ui.internal.preferences;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsPreferencesConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeInstall;
import org.eclipse.wst.jsdt.core.runtime.JSRuntimeManager;

/**
 * 
 * NodeJS Preferences Page.
 * 
 */
public class NodejsToolsPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Opened by the download link in createLinkComposite; a malformed value is only logged, and
	 * only when the link is clicked.
	 */
	private static final String IBM_SDK_FOR_NODEJS = "http://www.nodesdk.example/index.html";
	/**
	 * Id of the JavaScript runtimes preference page that the link area in createNodeComposite
	 * switches to.
	 */
	private static final String JS_RUNTIMES_PREFERENCE_PAGE = "org.eclipse.wst.jsdt.ui.preferences.JSRuntimesPreferencePage";
	private static final String JS_RUNTIMES_LINK_TITLE = "JavaScript Runtimes";

	/**
	 * Both editors are created in createNodeInspectorComposite and read by validateFields, so
	 * validation relies on createFieldEditors having run first.
	 */
	private FileFieldEditor nodeInspectorPath;
	private FileFieldEditor nodeDebugPath;

	/**
	 * Constructor for preferences page.
	 */
	public NodejsToolsPreferencesPage() {
		super(GRID);
		// Field editors added with addField read and write this store, the same one the
		// preferences initializer fills with defaults.
		setPreferenceStore(NodejsToolsUIPlugin.getDefault().getPreferenceStore());
		setImageDescriptor(NodejsToolsUIPlugin.getImageDescriptor(NodejsToolsUIConstants.NODE_ICON));
		setDescription(Messages.NODEJS_PREFERENCES_DESCRIPTION);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse. ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse. jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	protected void createFieldEditors() {
		// The calls below add sections in top-to-bottom page order, with createSpace putting an
		// empty row between sections.
		Composite parent = getFieldEditorParent();
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		layout.numColumns = 1;

		
		parent.setLayout(layout);
		createNodeComposite(parent);
		createSpace(parent);
		createLinkComposite(parent);
		createSpace(parent);
		createNodeInspectorComposite(parent);
	}

	private void createNodeInspectorComposite(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 1;
		label.setLayoutData(gd);
		
		Group nodeInspectorGroup = new Group(parent, SWT.NONE);
		nodeInspectorGroup.setText(Messages.NODEJS_PREFERENCES_SCRIPTS_PATH);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		GridLayout layout = new GridLayout(1, false);
		nodeInspectorGroup.setLayoutData(gd);
		nodeInspectorGroup.setLayout(layout);
		
		Composite nodeInspectorComposite = new Composite(nodeInspectorGroup, SWT.NONE);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalIndent = 7;
		// Three columns match the label, text field and browse button that each FileFieldEditor
		// places in a row; both editors share this composite, so their columns line up.
		layout = new GridLayout(3, false);
		nodeInspectorComposite.setLayoutData(gd);
		nodeInspectorComposite.setLayout(layout);

		nodeInspectorPath = new FileFieldEditor(NodejsToolsPreferencesConstants.NODE_INSPECTOR_PATH, Messages.NODEJS_PREFERENCES_NODE_INSPECTOR_PATH, true, SWT.NONE,
				nodeInspectorComposite);

		// The script name becomes the browse dialog's file filter, so the dialog filters on that
		// exact file name.
		nodeInspectorPath.setFileExtensions(new String[] { NodejsToolsPreferencesConstants.INSPECTOR_SCRIPT_NAME });
		// An empty path is accepted here, and validateFields also lets an empty value through
		// because its file name is empty.
		nodeInspectorPath.setEmptyStringAllowed(true);
		nodeInspectorPath.setErrorMessage(Messages.NODEJS_PREFERENCES_ERROR_INSPECTOR);
		nodeInspectorPath.setChangeButtonText(Messages.NODEJS_PREFERENCES_FIELD_BROWSE_BUTTON1_LABEL);

		Text control = nodeInspectorPath.getTextControl(nodeInspectorComposite);
		ControlDecoration dec = new ControlDecoration(control, SWT.LEFT | SWT.TOP, nodeInspectorComposite);
		FieldDecoration infoDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
	
		dec.setImage(infoDecoration.getImage());
        // The hover text gives an example location: on Windows, the bin folder constant joined
        // with the script name; elsewhere, a fixed path under /usr/local/lib.
        if (NodejsToolsCoreUtil.isWindows()) {
    		dec.setDescriptionText(NLS.bind(Messages.NODEJS_PREFERENCES_NODE_INSPECTOR_TOOLTIP, NodejsToolsPreferencesConstants.NODE_INSPECTOR_WINDOWS_BIN_FOLDER_PATH + NodejsToolsPreferencesConstants.INSPECTOR_SCRIPT_NAME));	
        } else {
    		dec.setDescriptionText(NLS.bind(Messages.NODEJS_PREFERENCES_NODE_INSPECTOR_TOOLTIP, "/usr/local/lib/node_modules/node-inspector/bin/inspector.js"));	
        }

		// addField registers the editor so that the base page loads its stored value, stores it on
		// OK, and passes its changes to propertyChange.
		addField(nodeInspectorPath);

		// Built the same way as the inspector field, but with the debug script name, its own error
		// message and its own button label.
		nodeDebugPath = new FileFieldEditor(NodejsToolsPreferencesConstants.NODE_DEBUG_PATH, Messages.NODEJS_PREFERENCES_NODE_DEBUG_PATH, true, SWT.NONE, nodeInspectorComposite);

		nodeDebugPath.setFileExtensions(new String[] { NodejsToolsPreferencesConstants.NODE_DEBUG_SCRIPT_NAME });
		nodeDebugPath.setEmptyStringAllowed(true);
		nodeDebugPath.setErrorMessage(Messages.NODEJS_PREFERENCES_ERROR_NODE_DEBUG);
		nodeDebugPath.setChangeButtonText(Messages.NODEJS_PREFERENCES_FIELD_BROWSE_BUTTON2_LABEL);

		control = nodeDebugPath.getTextControl(nodeInspectorComposite);
		dec = new ControlDecoration(control, SWT.LEFT | SWT.TOP, nodeInspectorComposite);
		infoDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
	
		dec.setImage(infoDecoration.getImage());
        if (NodejsToolsCoreUtil.isWindows()) {
    		dec.setDescriptionText(NLS.bind(Messages.NODEJS_PREFERENCES_NODE_DEBUG_TOOLTIP, NodejsToolsPreferencesConstants.NODE_INSPECTOR_WINDOWS_BIN_FOLDER_PATH + NodejsToolsPreferencesConstants.NODE_DEBUG_SCRIPT_NAME));	
        } else {
    		dec.setDescriptionText(NLS.bind(Messages.NODEJS_PREFERENCES_NODE_DEBUG_TOOLTIP, "/usr/local/lib/node_modules/node-inspector/bin/node-debug.js"));	
        }
		
		addField(nodeDebugPath);
	}

	private void createLinkComposite(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 1;
		label.setLayoutData(gd);
		
		// The whole message sits inside the anchor tags, so all of it is clickable; it is
		// right-aligned in the one-column layout.
		Link link = new Link(parent, SWT.NONE);
		link.setText("<a>"+Messages.NODEJS_PREFERENCES_DOWNLOAD_IBM_SDK_FOR_NODEJS+"</a>");
		GridData grid = new GridData(GridData.HORIZONTAL_ALIGN_END);
		link.setLayoutData(grid);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
				    URL url = new URL(IBM_SDK_FOR_NODEJS);
					IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
					// An external browser is preferred; if the browser support returns none, an
					// internal browser is created instead.
					IWebBrowser browser = browserSupport.getExternalBrowser();
					if(browser == null) {
						browser = browserSupport.createBrowser("internalBrowser"); //$NON-NLS-1$
					}
					browser.openURL(url);
				} catch (PartInitException | MalformedURLException e) {
					// Failures to build the URL or open a browser are logged and not rethrown, so
					// the page stays usable.
					NodejsToolsUIPlugin.logError("Error obtaining browser instance", e);
				}
			}
		});
	}

	/**
	 * Builds the runtime group: a link to the runtimes page above a two-column row holding a label
	 * and the runtime path in bold.
	 */
	private void createNodeComposite(Composite parent) {
		Group nodeGroup = new Group(parent, SWT.NONE);
		nodeGroup.setText(Messages.NODEJS_PREFERENCES_NODE_RUNTIME);

		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		GridLayout layout = new GridLayout(1, false);
		nodeGroup.setLayoutData(gd);
		nodeGroup.setLayout(layout);

		// The link area switches the preferences dialog to the runtimes page; the cast requires
		// the page to be hosted in a workbench preference container.
		PreferenceLinkArea linkArea = new PreferenceLinkArea(nodeGroup, SWT.NONE, JS_RUNTIMES_PREFERENCE_PAGE,
                NLS.bind(Messages.NODEJS_PREFERENCES_JAVASCRIPT_RUNTIMES_TEXT, JS_RUNTIMES_LINK_TITLE),
				(IWorkbenchPreferenceContainer) getContainer(), null);

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        linkArea.getControl().setLayoutData(data);
        
		Composite nodePathComposite = new Composite(nodeGroup, SWT.NONE);
		GridData nodePathgd = new GridData(GridData.FILL, GridData.FILL, true, false);
		GridLayout nodePathlayout = new GridLayout(2, false);
		nodePathComposite.setLayoutData(nodePathgd);
		nodePathComposite.setLayout(nodePathlayout);

		Label nodePathLabel = new Label(nodePathComposite, SWT.NONE);
		GridData gdata = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		nodePathLabel.setLayoutData(gdata);
		nodePathLabel.setText(Messages.NODEJS_PREFERENCES_NODE_PATH);

		// Shown when no default install of the node runtime type is registered; otherwise it is
		// replaced by that install's absolute path.
		String runtimePath = Messages.NODEJS_PREFERENCES_NODE_PATH_NONE_FOUND;
		IJSRuntimeInstall runtime = JSRuntimeManager.getDefaultRuntimeInstall(NodejsToolsConstants.JSDT_NODE_RUNTIME_TYPE);
		if (runtime != null) {
			runtimePath = runtime.getInstallLocation().getAbsolutePath();
		}

		Label pathLabel = new Label(nodePathComposite, SWT.NONE);
		pathLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		
		FontData[] fontData = pathLabel.getFont().getFontData();
		// Copies the name and height of the label's first font entry with bold style, so the path
		// stands out in the label's own font.
		Font boldFont = new Font(pathLabel.getDisplay(), new FontData(fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD));
		pathLabel.setFont(boldFont);
		// The font is owned by this page, so release it together with the label
		pathLabel.addDisposeListener(e -> boldFont.dispose());
		pathLabel.setText(runtimePath);

	}

    private void createSpace(Composite composite) {
		Label label = new Label(composite, SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 1;
		label.setLayoutData(gd);
    }
    
	/**
	 * Checks the inspector field and then the debug field; the first failing check sets the
	 * message, and later checks are skipped because fieldsValid is already false.
	 */
	private boolean validateFields() {
		Boolean fieldsValid = true;
		setErrorMessage(null);

		if (fieldsValid && !nodeInspectorPath.isValid()) {
			fieldsValid = false;
			setErrorMessage(nodeInspectorPath.getErrorMessage());
		}

		// getName returns the last path part: an empty value gives "" and passes, while
		// "C:/x/other.js" gives "other.js", which fails unless it equals the inspector script name
		// ignoring case, and the editor's own error message is then reused.
		File validateFile = new File(nodeInspectorPath.getStringValue());
		if (fieldsValid && !validateFile.getName().equals("") && !validateFile.getName().equalsIgnoreCase(NodejsToolsPreferencesConstants.INSPECTOR_SCRIPT_NAME)) {
			fieldsValid = false;
			setErrorMessage(nodeInspectorPath.getErrorMessage());
		}
		if (fieldsValid && !nodeDebugPath.isValid()) {
			fieldsValid = false;
			setErrorMessage(nodeDebugPath.getErrorMessage());
		}
		
		validateFile = new File(nodeDebugPath.getStringValue());
		if (fieldsValid && !validateFile.getName().equals("") && !validateFile.getName().equalsIgnoreCase(NodejsToolsPreferencesConstants.NODE_DEBUG_SCRIPT_NAME)) {
			fieldsValid = false;
			setErrorMessage(nodeDebugPath.getErrorMessage());
		}
		
		return fieldsValid;
	}

	protected void checkState() {
		// Overrides the base check so that page validity comes from validateFields; while the page
		// is invalid, the preference dialog disables its OK and Apply buttons.
		setValid(validateFields());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse. jface.util.IPropertyChangeListener#propertyChange( org.eclipse.jface.util.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The super call keeps the base page's handling of editor events, and checkState then
		// revalidates both fields after any change.
		super.propertyChange(event);
		checkState();
	}

	@Override
	/**
	 * Restores the field editors to their default values.
	 */
	protected void performDefaults() {
		// Reloads each added field editor from the store's default values, which the initializer
		// set to the found script paths or an empty string.
		super.performDefaults();
	}
}
