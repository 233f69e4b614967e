/*
 * Builds and drives an Eclipse launch-configuration tab for running an npm command. The tab has an
 * editable command combo and a free-form arguments field with variable insertion. It also has a
 * working-directory field with workspace, file-system and variable pickers, verbose and global
 * check boxes, and a read-only preview of the resulting command line. initializeFrom copies stored
 * attributes into the widgets, performApply writes them back, and isValid checks that the working
 * directory resolves to a workspace container holding package.json and that the command is listed
 * in NPM_COMMANDS. Text edits and check-box toggles go through updateLaunchConfigurationDialog,
 * which also rebuilds the preview, so createControl must run before any of these methods touch
 * widgets.
 */
package com.ibm.nodejstools.eclipse.ui.internal.npm;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.utils.LaunchConfigurationUtil;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.DebugUIMessages;
import org.eclipse.debug.internal.ui.SWTFactory;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

public class LaunchConfigurationNPMTab extends AbstractLaunchConfigurationTab {

    /**
     * Known npm subcommands: they fill the combo's drop-down and are the only commands
     * validateNPMCmd accepts. validateNPMCmd sorts this shared array in place before each lookup.
     */
    public static final String[] NPM_COMMANDS = {"access", "add-user", "adduser", "apihelp", "author", "bin", "bugs", "c", "cache", "completion", "config", "ddp", "dedupe", "deprecate", "dist-tag", "dist-tags", "docs", "edit", "explore", "faq", "find", "find-dupes", "get", "help", "help-search", "home", "i", "info", "init", "install", "issues", "la", "link", "list", "ll", "ln", "login", "logout", "ls", "outdated", "owner", "pack", "ping", "prefix", "prune", "publish", "r", "rb", "rebuild", "remove", "repo", "restart", "rm", "root", "run-script", "s", "se", "search", "set", "show", "shrinkwrap", "star", "stars", "start", "stop", "t", "tag", "team", "test", "tst", "un", "uninstall", "unlink", "unpublish", "unstar", "up", "update", "upgrade", "v", "verison", "version", "view", "whoami"};

    /*
     * The tab's name
     */
    public static final String MAIN_TAB_NAME = "NPM";

    private Button npmVariablesButton;
    private Button npmVerboseButton;
    private Button npmGlobalButton;
    /**
     * Editable drop-down, so the user may type a command that is not in the list; isValid then
     * rejects it.
     */
    private Combo commandText;
    private Text npmArgumentsText;
    /**
     * Read-only preview of the composed command line, rewritten by updateCLIText on every dialog
     * update.
     */
    private Text npmCLIText;

    private Button fWorkspaceButton;

    private Button fFileSystemButton;

    private Button fVariablesButton;

    /**
     * Working-directory text, read by both getContainer overloads, by validation and by the
     * preview; initializeFrom and the workspace chooser fill it with a ${workspace_loc:...}
     * expression.
     */
    private Text fWorkingDirText;

    /**
     * Shared listener for the working-directory group. Text edits refresh the dialog, and button
     * presses are dispatched by comparing the event source with each of the three buttons.
     */
    private class WidgetListener extends SelectionAdapter implements ModifyListener {

        @Override
        public void modifyText(ModifyEvent e) {
            updateLaunchConfigurationDialog();
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            Object source = e.getSource();
            if (source == fWorkspaceButton) {
                handleWorkspaceDirBrowseButtonSelected();
            } else if (source == fFileSystemButton) {
                handleWorkingDirBrowseButtonSelected();
            } else if (source == fVariablesButton) {
                handleWorkingDirVariablesButtonSelected();
            }
        }
    }

    private WidgetListener fListener = new WidgetListener();

    /**
     * Refreshes the dialog, and so the preview, whenever the command combo or the arguments text
     * changes.
     */
    private ModifyListener modifyListener = new ModifyListener() {

        @Override
        public void modifyText(ModifyEvent e) {
            updateLaunchConfigurationDialog();
        }
    };

    /**
     * Opens the variable picker and inserts the chosen expression at the caret in the arguments
     * text. A cancelled dialog yields null and leaves the text unchanged.
     */
    private SelectionListener npmArgsSelectionListener = new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
            StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
            dialog.open();
            String variable = dialog.getVariableExpression();
            if (variable != null) {
                npmArgumentsText.insert(variable);
            }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
    };

    /**
     * A check-box toggle only changes its selection, so refreshing the dialog is enough to
     * re-validate and update the preview.
     */
    private SelectionListener npmOptionsSelectionListener = new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
            updateLaunchConfigurationDialog();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
    };

    /**
     * Stacks the five groups in one column, in the on-screen top-to-bottom order of these calls.
     * setControl runs last, so the tab's control is the outer composite rather than the group that
     * createWorkingDirectoryGroup registers.
     */
    @Override
    public void createControl(Composite parent) {

        Font font = parent.getFont();
        Composite comp = createComposite(parent, font, 1, 1, GridData.FILL_BOTH);

        createNPMCommandGroup(comp);
        createNPMArgumentsGroup(comp);
        createWorkingDirectoryGroup(comp);
        createOptionsGroup(comp);
        createNPMCLIGroup(comp);

        setControl(comp);
    }

    private void createWorkingDirectoryGroup(Composite parent) {
        Font font = parent.getFont();
        Group group = SWTFactory.createGroup(parent, DebugUIMessages.WorkingDirectoryBlock_12, 2, 1, GridData.FILL_HORIZONTAL);
        // Registers the group as the tab control for now; createControl replaces it afterwards
        // with the outer composite.
        setControl(group);
        Composite comp = SWTFactory.createComposite(group, font, 2, 2, GridData.FILL_BOTH, 0, 0);
        fWorkingDirText = SWTFactory.createSingleText(comp, 1);
        fWorkingDirText.addModifyListener(fListener);
        // Right-aligned three-column strip spanning both columns, holding the workspace,
        // file-system and variables buttons.
        Composite buttonComp = SWTFactory.createComposite(comp, font, 3, 2, GridData.HORIZONTAL_ALIGN_END);
        GridLayout ld = (GridLayout) buttonComp.getLayout();
        ld.marginHeight = 1;
        ld.marginWidth = 0;
        fWorkspaceButton = createPushButton(buttonComp, DebugUIMessages.WorkingDirectoryBlock_0, null);
        fWorkspaceButton.addSelectionListener(fListener);
        fFileSystemButton = createPushButton(buttonComp, DebugUIMessages.WorkingDirectoryBlock_1, null);
        fFileSystemButton.addSelectionListener(fListener);
        fVariablesButton = createPushButton(buttonComp, DebugUIMessages.WorkingDirectoryBlock_17, null);
        fVariablesButton.addSelectionListener(fListener);
    }

    private void createOptionsGroup(Composite parent) {
        Composite optionsComp = SWTFactory.createComposite(parent, parent.getFont(), 2, 1, GridData.HORIZONTAL_ALIGN_END);
        GridLayout ld = (GridLayout) optionsComp.getLayout();
        ld.marginHeight = 1;
        ld.marginWidth = 0;
        npmVerboseButton = createCheckButton(optionsComp, Messages.NPM_LAUNCH_CLI_VERBOSE_FLAG);
        npmVerboseButton.addSelectionListener(npmOptionsSelectionListener);

        npmGlobalButton = createCheckButton(optionsComp, Messages.NPM_LAUNCH_CLI_GLOBAL_FLAG);
        npmGlobalButton.addSelectionListener(npmOptionsSelectionListener);
    }

    private void createNPMCommandGroup(Composite parent) {
        Group commandGroup = new Group(parent, SWT.NONE);
        commandGroup.setText(Messages.NPM_LAUNCH_COMMAND_LABEL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        commandGroup.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        commandGroup.setLayout(layout);
        commandGroup.setFont(parent.getFont());

        commandText = new Combo(commandGroup, SWT.DROP_DOWN);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        commandText.setLayoutData(gd);
        commandText.setFont(parent.getFont());
        commandText.setItems(NPM_COMMANDS);
        commandText.addModifyListener(modifyListener);
    }

    private void createNPMArgumentsGroup(Composite parent) {

        Group nodeJSOptionsGroup = new Group(parent, SWT.NONE);
        nodeJSOptionsGroup.setText(Messages.NPM_LAUNCH_CONFIGURATION_ARGUMENTS_TAB_NPM_ARGUMENTS_TEXT);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        nodeJSOptionsGroup.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        nodeJSOptionsGroup.setLayout(layout);
        nodeJSOptionsGroup.setFont(parent.getFont());

        // Multi-line wrapping field. Its text is stored trimmed and verbatim, and variables in it
        // are resolved only for the preview.
        npmArgumentsText = new Text(nodeJSOptionsGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 40;
        gd.widthHint = 100;
        npmArgumentsText.setLayoutData(gd);
        npmArgumentsText.addModifyListener(modifyListener);

        npmVariablesButton = createPushButton(nodeJSOptionsGroup, Messages.NPM_LAUNCH_CONFIGURATION_ARGUMENTS_TAB_VARIABLES_TEXT, null);
        npmVariablesButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        npmVariablesButton.addSelectionListener(npmArgsSelectionListener);
    }

    private void createNPMCLIGroup(Composite parent) {

        Group commandGroup = new Group(parent, SWT.NONE);
        commandGroup.setText(Messages.NPM_LAUNCH_CLI_TEXT);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        commandGroup.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        commandGroup.setLayout(layout);
        commandGroup.setFont(parent.getFont());

        npmCLIText = new Text(commandGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 40;
        gd.widthHint = 100;
        npmCLIText.setLayoutData(gd);
        // Disabled so the user cannot edit the preview directly.
        npmCLIText.setEnabled(false);
    }

    /**
     * Writes no attributes to a new configuration. initializeFrom supplies the fallbacks when
     * reading: empty strings, verbose on and global off.
     */
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        try {

            String cmd = null;
            cmd = configuration.getAttribute(NodejsToolsConstants.COMMAND, "");
            String args = null;
            args = configuration.getAttribute(NodejsToolsConstants.NPM_ATTR_NPM_ARGUMENTS, "");
            boolean verbose = false;
            // Verbose falls back to true when the attribute is absent, while global falls back to
            // false.
            verbose = configuration.getAttribute(NodejsToolsConstants.NPM_ATTR_NPM_VERBOSE, true);
            npmVerboseButton.setSelection(verbose);
            boolean global = false;
            global = configuration.getAttribute(NodejsToolsConstants.NPM_ATTR_NPM_GLOBAL, false);
            npmGlobalButton.setSelection(global);
            String wd = configuration.getAttribute(NodejsToolsConstants.NPM_ATTR_RUN_WORKING_DIRECTORY, "");
            String projName = configuration.getAttribute(NodejsToolsConstants.NPM_ATTR_RUN_PROJECT, "");
            IProject eclipseProj = null;
            IContainer cont = null;
            if (!projName.isEmpty()) {
                eclipseProj = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
            }
            // Resolves the stored directory against the stored project, falling back to the
            // workspace root when nothing is found, so the field always receives a resolvable
            // container.
            cont = getContainer(wd, eclipseProj);
            if (cont == null) {
                cont = ResourcesPlugin.getWorkspace().getRoot();
            }
            String containerName = cont.getFullPath().toString();
            if (cmd != null) {
                commandText.setText(cmd);
            }
            if (args != null) {
                npmArgumentsText.setText(args);
            }
            if (wd != null) {
                // The field is rewritten from the resolved container's full path. For example,
                // project app yields ${workspace_loc:/app}, and the workspace root yields
                // ${workspace_loc:/}.
                fWorkingDirText.setText("${workspace_loc:" + containerName + "}");
            }
        } catch (CoreException e) {
            // Reading an attribute can throw; the message is shown, and widgets keep whatever was
            // set before the failure.
            setErrorMessage(e.getMessage());
        }
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // Empty fields become null, which removes the attribute from the working copy instead of
        // storing an empty string.
        String goal = commandText.getText().trim();
        if (goal.length() == 0) {
            goal = null;
        }
        String args = npmArgumentsText.getText().trim();
        if (args.length() == 0) {
            args = null;
        }
        String wd = fWorkingDirText.getText().trim();
        if (wd.length() == 0) {
            wd = null;
        }
        configuration.setAttribute(NodejsToolsConstants.COMMAND, goal);
        configuration.setAttribute(NodejsToolsConstants.NPM_ATTR_NPM_ARGUMENTS, args);
        configuration.setAttribute(NodejsToolsConstants.NPM_ATTR_NPM_VERBOSE, npmVerboseButton.getSelection());
        configuration.setAttribute(NodejsToolsConstants.NPM_ATTR_NPM_GLOBAL, npmGlobalButton.getSelection());
        configuration.setAttribute(NodejsToolsConstants.NPM_ATTR_RUN_WORKING_DIRECTORY, wd);
        // The project name is written only when the field resolves to a container that has a
        // project. The workspace root has no project, so in that case a previously stored name
        // stays in place.
        if (getContainer() != null && getContainer().getProject() != null) {
            configuration.setAttribute(NodejsToolsConstants.NPM_ATTR_RUN_PROJECT, getContainer().getProject().getName());
        }
    }

    /**
     * Clears earlier messages, then checks the working directory before the command, so only the
     * first failure is reported. The configuration argument is not read; validation uses the
     * widgets.
     */
    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        setErrorMessage(null);
        setMessage(null);
        if (!validateWdText()) {
            return false;
        }
        if (!validateNPMCmd()) {
            return false;
        }
        return true;
    }

    private boolean validateWdText() {
        String workingDirPath = fWorkingDirText.getText().trim();
        // Expressions are syntax-checked first, so an undefined variable reports the variable
        // manager's message instead of the generic not-a-folder one.
        if (workingDirPath.indexOf("${") >= 0) {
            IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
            try {
                manager.validateStringVariables(workingDirPath);
            } catch (CoreException e) {
                setErrorMessage(e.getMessage());
                return false;
            }
        }
        if (workingDirPath.length() > 0) {
            // A non-empty path must resolve to a workspace container that has a member named by
            // PACKAGE_JSON.
            IContainer container = getContainer();
            if (container == null) {
                setErrorMessage(Messages.NPM_LAUNCH_ERROR_WORKING_DIR_NOT_FOLDER);
                return false;
            } else {
                if (container.findMember(NodejsToolsConstants.PACKAGE_JSON) == null) {
                    setErrorMessage(Messages.NPM_LAUNCH_ERROR_WORKING_DIR_MUST_CONTAIN_PACKAGEJSON);
                    return false;
                }
            }
        } else {
            // An empty path is rejected with the standard missing-working-directory message.
            if (workingDirPath.length() == 0) {
                setErrorMessage(DebugUIMessages.WorkingDirectoryBlock_20);
                return false;
            }
        }
        return true;
    }

    private boolean validateNPMCmd() {
        String cmd = commandText.getText().trim();
        // A blank command becomes null, which the membership test never matches, so blank input is
        // reported as an invalid command.
        if (cmd.length() == 0) {
            cmd = null;
        }
        // Sorts the shared static array in place. The test below is a linear list scan, so its
        // result does not depend on that order.
        Arrays.sort(NPM_COMMANDS);
        if (Arrays.asList(NPM_COMMANDS).contains(cmd) == false) {
            setErrorMessage(Messages.NPM_LAUNCH_ERROR_CMD_INVALID);
            return false;
        }

        return true;
    }

    /**
     * Creates a composite with a GridLayout of the given column count (columns not forced equal),
     * the given fill style, and a span of hspan columns in its parent.
     */
    public Composite createComposite(Composite parent, Font font, int columns, int hspan, int fill) {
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
        return NodejsToolsUIPlugin.getImage(NodejsToolsUIConstants.NPM_ICON);
    }

    @Override
    public String getErrorMessage() {
        return super.getErrorMessage();
    }

    @Override
    public String getName() {
        return MAIN_TAB_NAME;
    }

    /**
     * Runs the base update, which re-validates the tab and refreshes the dialog, then rebuilds the
     * preview, so every listener that calls this keeps the preview in step.
     */
    @Override
    protected void updateLaunchConfigurationDialog() {
        super.updateLaunchConfigurationDialog();
        updateCLIText();
    }

    /**
     * Composes a preview of the form dir>npm command args, with variables in the directory and
     * arguments resolved. For example, dir /ws/app, command install, args lodash and both boxes
     * ticked give /ws/app>npm install lodash -verbose -g.
     */
    private void updateCLIText() {
        String cmds = new String();
        String wd = new String();
        // If resolution throws, the values assigned so far are kept: an empty directory if the
        // first call fails, or the resolved directory with empty arguments if the second does.
        try {
            wd = LaunchConfigurationUtil.resolveValue(fWorkingDirText.getText().trim());
            cmds = LaunchConfigurationUtil.resolveValue(npmArgumentsText.getText().trim());
        } catch (CoreException e) {
        }
        StringBuilder virtualNPMCmd = new StringBuilder(wd);
        virtualNPMCmd.append(">");
        virtualNPMCmd.append("npm");
        virtualNPMCmd.append(" ");
        virtualNPMCmd.append(commandText.getText().trim());
        virtualNPMCmd.append(" ");
        virtualNPMCmd.append(cmds);
        if (npmVerboseButton.getSelection()) {
            virtualNPMCmd.append(" -verbose");
        }
        if (npmGlobalButton.getSelection()) {
            virtualNPMCmd.append(" -g");
        }
        npmCLIText.setText(virtualNPMCmd.toString());
    }

    /**
     * Opens a native folder chooser, starting at the current field value only when it names an
     * existing file-system path. It writes the chosen absolute path into the field; a cancel
     * leaves the field unchanged.
     */
    private void handleWorkingDirBrowseButtonSelected() {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setMessage(DebugUIMessages.WorkingDirectoryBlock_7);
        String currentWorkingDir = fWorkingDirText.getText().trim();
        if (!currentWorkingDir.trim().equals("")) {
            File path = new File(currentWorkingDir);
            if (path.exists()) {
                dialog.setFilterPath(currentWorkingDir);
            }
        }
        String selectedDirectory = dialog.open();
        if (selectedDirectory != null) {
            fWorkingDirText.setText(selectedDirectory);
        }
    }

    /**
     * Resolves the field to a workspace container. A ${workspace_loc expression is substituted and
     * mapped by file-system location, taking the first match, while a plain path is taken relative
     * to the workspace root location. An empty field, a failed substitution, no match or a
     * non-container match all return null.
     */
    protected IContainer getContainer() {
        String path = fWorkingDirText.getText().trim();
        if (path.length() > 0) {
            Object o = null;
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            if (path.startsWith("${workspace_loc")) {
                IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
                try {
                    // Undefined variables are not reported here; a CoreException simply leaves o
                    // null.
                    path = manager.performStringSubstitution(path, false);
                    IPath uriPath = (new Path(path)).makeAbsolute();
                    IContainer[] containers = root.findContainersForLocationURI(URIUtil.toURI(uriPath));
                    if (containers.length > 0) {
                        o = containers[0];
                    }
                } catch (CoreException e) {
                }
            } else {
                IPath workingDirPath = new Path(path);
                // For example, with the root at /home/u/ws, the path /home/u/ws/app/src becomes
                // app/src and is looked up below the root.
                o = root.findMember(workingDirPath.makeRelativeTo(root.getLocation()));
            }
            if (o instanceof IContainer) {
                return (IContainer) o;
            }
        }
        return null;
    }

    /**
     * Like getContainer(), but a plain path is resolved against the given project's location
     * instead of the workspace root. With a null project, a plain path yields null.
     */
    protected IContainer getContainer(String path, IProject eclipseProj) {
        if (path.length() > 0) {
            IResource container = null;
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            if (path.startsWith("${workspace_loc")) {
                IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
                try {
                    path = manager.performStringSubstitution(path, false);
                    IPath uriPath = (new Path(path)).makeAbsolute();
                    IContainer[] containers = root.findContainersForLocationURI(URIUtil.toURI(uriPath));
                    if (containers.length > 0) {
                        container = containers[0];
                    }
                } catch (CoreException e) {
                }
            } else {
                IPath workingDirPath = new Path(path);
                if (eclipseProj != null) {
                    container = eclipseProj.findMember(workingDirPath.makeRelativeTo(eclipseProj.getLocation()));
                }
            }
            // A resource whose location ends in "package.json" is replaced by its parent.
            if (container != null && container.getLocation().lastSegment().equals(NodejsToolsConstants.PACKAGE_JSON)) {
                return container.getParent();
            }
            // Any other file is not a container and falls through to null.
            if (container instanceof IContainer) {
                return (IContainer) container;
            }
        }
        return null;
    }

    /**
     * Opens a workspace folder chooser preselected at the field's current container, or at the
     * root when the field does not resolve. It stores the choice as a workspace_loc expression;
     * for example, selecting /app/src yields ${workspace_loc:app/src}, since makeRelative drops
     * the leading slash.
     */
    private void handleWorkspaceDirBrowseButtonSelected() {
        IContainer currentContainer = getContainer();
        if (currentContainer == null) {
            currentContainer = ResourcesPlugin.getWorkspace().getRoot();
        }
        ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), currentContainer, false, DebugUIMessages.WorkingDirectoryBlock_4);
        dialog.showClosedProjects(false);
        dialog.open();
        Object[] results = dialog.getResult();
        if (results != null && results.length > 0 && results[0] instanceof IPath) {
            IPath path = (IPath) results[0];
            String containerName = path.makeRelative().toString();
            fWorkingDirText.setText("${workspace_loc:" + containerName + "}");
        }
    }

    /**
     * Inserts the chosen variable expression at the caret; cancelling the dialog yields null and
     * changes nothing.
     */
    private void handleWorkingDirVariablesButtonSelected() {
        StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
        dialog.open();
        String variableText = dialog.getVariableExpression();
        if (variableText != null) {
            fWorkingDirText.insert(variableText);
        }
    }
}
