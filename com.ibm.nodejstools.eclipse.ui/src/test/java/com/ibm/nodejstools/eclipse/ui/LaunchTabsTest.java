/*
 * Drives the npm, profile and node-inspector launch tabs without a dialog. Each case builds an
 * unsaved configuration of the matching type, lets errorOf create, load and validate the tab, and
 * compares the error message. One project and one shell are shared by all tests and disposed after
 * the last. Two tests launch real processes: the npm shortcut through its dialog, and node-debug
 * of a workspace script. Both terminate them in finally.
 */
package com.ibm.nodejstools.eclipse.ui;

import static com.ibm.nodejstools.eclipse.ui.UITestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.ui.internal.nodeinspector.NodeInspectorMainTab;
import com.ibm.nodejstools.eclipse.ui.internal.npm.LaunchConfigurationNPMTab;
import com.ibm.nodejstools.eclipse.ui.internal.npm.LaunchShortcut;
import com.ibm.nodejstools.eclipse.ui.internal.profile.LaunchConfigurationMainTab;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules of the npm (J5), profile (J6) and node-debug (J7) launch tabs.
 */
public class LaunchTabsTest {

	private static IProject project;
	private static Shell shell;

	@BeforeAll
	public static void createProject() throws Exception {
		project = createBasicProject("tabs-app");
		shell = new Shell();
	}

	@AfterAll
	public static void deleteProject() throws Exception {
		shell.dispose();
		project.delete(true, true, null);
	}

	/**
	 * The order matters: controls must exist before initializeFrom fills them, and isValid reads
	 * the filled controls. Null means valid, otherwise the tab's error message is returned. Every
	 * call adds another control to the shared shell.
	 */
	private static String errorOf(ILaunchConfigurationTab tab, ILaunchConfigurationWorkingCopy configuration) {
		tab.createControl(shell);
		tab.initializeFrom(configuration);
		return tab.isValid(configuration) ? null : tab.getErrorMessage();
	}

	private static ILaunchConfigurationWorkingCopy npm(String command, String workingDirectory) throws Exception {
		ILaunchConfigurationWorkingCopy configuration = configuration("com.ibm.nodejstools.eclipse.npm.LaunchConfigurationType");
		configuration.setAttribute("key_command", command);
		configuration.setAttribute("npm.working.dir", workingDirectory);
		return configuration;
	}

	@Test
	public void npmTabRules() throws Exception {
		// The working directory is valid here, so the error comes from the lint command alone.
		assertEquals(Messages.NPM_LAUNCH_ERROR_CMD_INVALID, errorOf(new LaunchConfigurationNPMTab(), npm("lint", "${workspace_loc:/tabs-app}")));
		// An empty working directory cannot hold a package.json, so that rule fails even with the
		// valid ls command.
		assertEquals(Messages.NPM_LAUNCH_ERROR_WORKING_DIR_MUST_CONTAIN_PACKAGEJSON, errorOf(new LaunchConfigurationNPMTab(), npm("ls", "")));

		LaunchConfigurationNPMTab tab = new LaunchConfigurationNPMTab();
		ILaunchConfigurationWorkingCopy ls = npm("ls", "${workspace_loc:/tabs-app}");
		ls.setAttribute("attr_npm_arguments", "--depth 0");
		assertNull(errorOf(tab, ls));
		// The preview joins the project folder, the prompt sign and the full command, for example
		// /ws/tabs-app>npm ls --depth 0 -verbose.
		assertEquals(project.getLocation().toOSString() + ">npm ls --depth 0 -verbose", ((Text) field(tab, "npmCLIText")).getText());

		// a plain folder of a project in the default location
		ILaunchConfigurationWorkingCopy plain = npm("ls", project.getLocation().toOSString());
		plain.setAttribute("npm.project", "tabs-app");
		assertNull(errorOf(tab, plain));
		// The absolute path of a project in the default location comes back as the workspace_loc
		// expression.
		assertEquals("${workspace_loc:/tabs-app}", ((Text) field(tab, "fWorkingDirText")).getText());
	}

	/**
	 * "npm..." opens the launch dialog on the new configuration; one press of its Run runs the
	 * command once.
	 */
	@Test
	public void npmShortcutRunsTheCommandFromItsDialogOnce() throws Exception {
		Set<ILaunch> launches = ConcurrentHashMap.newKeySet(); // those that run a process
		ILaunchListener listener = new ILaunchListener() {
			public void launchAdded(ILaunch launch) {
			}
			public void launchRemoved(ILaunch launch) {
			}
			// Only launches that have started a process are kept, and the set holds each one once
			// however many change events arrive.
			public void launchChanged(ILaunch launch) {
				if (launch.getProcesses().length > 0) {
					launches.add(launch);
				}
			}
		};
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(listener);
		Display display = Display.getCurrent();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// The shortcut's launch call blocks while its dialog is open, so this timer runs on the UI
		// thread a second later, fills in the command and presses Run. On failure the dialog is
		// closed so that the call can return.
		display.timerExec(1000, () -> {
			for (Shell open : display.getShells()) {
				if (open.getData() instanceof ILaunchConfigurationDialog) {
					Dialog dialog = (Dialog) open.getData();
					try {
						((Combo) field(((ILaunchConfigurationDialog) dialog).getActiveTab(), "commandText")).setText("ls");
						Method buttonPressed = Dialog.class.getDeclaredMethod("buttonPressed", int.class);
						buttonPressed.setAccessible(true);
						buttonPressed.invoke(dialog, IDialogConstants.CLIENT_ID + 1); // Run
					} catch (Throwable e) {
						failure.set(e);
						dialog.close();
					}
				}
			}
		});
		try {
			new LaunchShortcut().launch(new StructuredSelection(project), "run");
			assertNull(failure.get());
			assertTrue(waitUntil(() -> !launches.isEmpty(), 10000));
			// An extra second run would show up within the next three seconds. The result of this
			// wait is ignored, and the count below decides.
			waitUntil(() -> launches.size() > 1, 3000);
			assertEquals(1, launches.size());
			assertEquals("ls", launches.iterator().next().getLaunchConfiguration().getAttribute("key_command", ""));
		} finally {
			DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(listener);
			for (ILaunch launch : launches) {
				launch.terminate();
			}
		}
	}

	@Test
	public void profileTabRules() throws Exception {
		// Each row pairs a main-file value with the expected error, null for a valid file. The
		// rows follow the tab's order of checks: empty, missing, then not JavaScript.
		String[][] cases = {
				{ "", Messages.NODE_PROFILE_CONFIGURATION_MAIN_TAB_ERROR_SPECIFY_MAIN_FILE },
				{ "${workspace_loc:/tabs-app/missing.js}", Messages.NODE_PROFILE_CONFIGURATION_MAIN_TAB_ERROR_MAIN_FILE_DOES_NOT_EXIST },
				{ "${workspace_loc:/tabs-app/package.json}", Messages.NODE_PROFILE_CONFIGURATION_MAIN_TAB_ERROR_NOT_JAVASCRIPT_FILE },
				{ "${workspace_loc:/tabs-app/app.js}", null } };
		for (String[] mainFileAndError : cases) {
			ILaunchConfigurationWorkingCopy configuration = configuration("com.ibm.nodejstools.eclipse.profile.LaunchConfigurationType");
			configuration.setAttribute("hc_key_file_path", mainFileAndError[0]);
			// The main-file value serves as the failure message, so a failing row names itself.
			assertEquals(mainFileAndError[1], errorOf(new LaunchConfigurationMainTab(), configuration), mainFileAndError[0]);
		}
	}

	@Test
	public void nodeInspectorTabRules() throws Exception {
		String app = project.getLocation().append("app.js").toOSString();
		assertEquals(Messages.NODEINSPECTOR_ERROR_MAIN_FILE_NOT_EXISTS, errorOf(new NodeInspectorMainTab(), inspector("/no/such.js", "8080", "")));
		// With no debug port set, a web port of 5858 draws the same-port error, while 8080 passes.
		assertEquals(Messages.NODEINSPECTOR_ERROR_SAME_DEBUG_AND_WEB_PORT, errorOf(new NodeInspectorMainTab(), inspector(app, "5858", "")));
		// Naming an SSL key file without a certificate file is refused.
		assertEquals(Messages.NODEINSPECTOR_ERROR_SPECIFY_SSL_CERT_FILE, errorOf(new NodeInspectorMainTab(), inspector(app, "8080", app)));
		assertNull(errorOf(new NodeInspectorMainTab(), inspector(app, "8080", "")));

		// the script is entered again once a node-debug configuration follows a node-inspector one
		NodeInspectorMainTab tab = new NodeInspectorMainTab();
		// With only the node-inspector program selected, an empty script is accepted.
		ILaunchConfigurationWorkingCopy nodeInspector = inspector("", "8080", "");
		nodeInspector.setAttribute("attr_node_inspector_program", true);
		nodeInspector.setAttribute("attr_node_debug_program", false);
		assertNull(errorOf(tab, nodeInspector));
		tab.initializeFrom(inspector(app, "8080", ""));
		assertTrue(((Text) field(tab, "scriptText")).isEnabled());
	}

	@Test
	public void nodeDebugOfAWorkspaceScriptRunsInItsProject() throws Exception {
		// The script records its working directory next to itself and then stays alive, so the
		// test can read cwd.txt while the launch runs.
		writeFile(project, "cwd.js", "require('fs').writeFileSync(__dirname + '/cwd.txt', process.cwd());\nsetInterval(function () {}, 1000);\n");
		File cwd = project.getLocation().append("cwd.txt").toFile();
		ILaunchConfigurationWorkingCopy configuration = inspector("${workspace_loc:/tabs-app/cwd.js}", "18081", "");
		configuration.setAttribute("attr_debugport", "15859");
		configuration.setAttribute("attr_break", false);
		NodeInspectorMainTab tab = new NodeInspectorMainTab();
		assertNull(errorOf(tab, configuration));
		// performApply writes back the values the tab derived, as the launch dialog would before
		// running.
		tab.performApply(configuration);

		ILaunch launch = configuration.launch("debug", null);
		try {
			// A non-empty cwd.txt shows that the script ran, and its text must equal the project
			// folder.
			assertTrue(waitUntil(() -> cwd.length() > 0, 10000));
			assertEquals(project.getLocation().toOSString(), Files.readString(cwd.toPath()));
			waitUntil(() -> false, 3000); // the delegate looks node-debug up after two seconds
		} finally {
			launch.terminate();
		}
	}

	/**
	 * Builds an unsaved node-inspector configuration with only the script, web port and SSL key
	 * attributes set. Every other attribute is left unset.
	 */
	private static ILaunchConfigurationWorkingCopy inspector(String script, String webPort, String sslKey) throws Exception {
		ILaunchConfigurationWorkingCopy configuration = configuration("com.ibm.nodejstools.eclipse.core.internal.nodeinspector.LaunchConfigurationType");
		configuration.setAttribute("attr_script", script);
		configuration.setAttribute("attr_webport", webPort);
		configuration.setAttribute("attr_ssl_key", sslKey);
		return configuration;
	}
}
