/*
 * Runs the npm, profile and node-debug launch configuration types through the launch manager and
 * judges each by its captured output, the files it writes and which operating system processes
 * remain. Configurations are built as unsaved working copies and launched directly. Tests that end
 * processes let the launch run for a few seconds before calling terminate, so that the delegate
 * has already found the process it must end. Every test that creates a workspace project deletes
 * it in a finally block, so a failed assertion does not leave the project behind for later tests.
 */
package com.ibm.nodejstools.eclipse.core;

import static com.ibm.nodejstools.eclipse.core.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.junit.jupiter.api.Test;

/**
 * The npm (J5), health-center profile (J6) and node-debug (J7) launches, run through their
 * delegates with the stand-in programs on PATH.
 */
public class LaunchDelegatesTest {

	/** Starts a child process that outlives its parent unless something ends it. */
	private static final String SPAWNING_APP = "require('child_process').spawn(process.execPath, [require('path').join(__dirname, 'child.js')]);\n"
			+ "setInterval(function () {}, 1000);\n";

	/**
	 * Runs node-debug on the main file with its debug port at 15858, checks its options and ends it.
	 */
	private static void debug(ILaunchConfigurationWorkingCopy debug, String main, String expected) throws Exception {
		// The script always resolves to loop.js in the debug-app project, whatever main is; main
		// only names the path the final process check looks for, so callers must pass that file's
		// absolute path.
		debug.setAttribute("attr_script", "${workspace_loc:/debug-app/loop.js}");
		// The port is fixed so that the checks below can find both processes by their command
		// lines: "--inspect=15858" for node and "--debug-port 15858" for the inspector.
		debug.setAttribute("attr_debugport", "15858");
		ILaunch launch = debug.launch("debug", null);
		// The captured output is the failure message, so a mismatch shows the options that were
		// actually printed.
		assertTrue(waitUntil(() -> output(launch).contains(expected), 10000), output(launch));
		// Both the node process being debugged and the inspector must be running before
		// termination is tested; otherwise the cleanup check below would pass without proving
		// anything.
		assertTrue(waitUntil(() -> !processes("--inspect=15858").isEmpty() && !processes("inspector.js --debug-port 15858").isEmpty(), 10000));
		Thread.sleep(3000); // the delegate looks node-debug up after two seconds

		launch.terminate();
		// Termination must end both the script, matched by its path, and the inspector; only
		// ending the launch's own process would leave the inspector running.
		assertTrue(waitUntil(() -> processes(main).isEmpty() && processes("inspector.js --debug-port 15858").isEmpty(), 10000));
	}

	/**
	 * A null container gives a working copy that the tests launch without ever saving it.
	 */
	private static ILaunchConfigurationWorkingCopy configuration(String typeId, String name) throws Exception {
		return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(typeId).newInstance(null, name);
	}

	/**
	 * Only the first process of the launch is read. Its standard output and error are joined, so
	 * expected text is found whichever stream the program writes to, and waitUntil can call this
	 * again to see newer contents.
	 */
	private static String output(ILaunch launch) {
		IProcess process = launch.getProcesses()[0];
		return process.getStreamsProxy().getOutputStreamMonitor().getContents() + process.getStreamsProxy().getErrorStreamMonitor().getContents();
	}

	@Test
	public void npmInstallRunsInTheProjectAndRefreshesIt() throws Exception {
		IProject project = createProject("npm-install-app", "com.ibm.nodejstools.eclipse.core.basic");
		try {
			// The file is checked straight after the call, so the test relies on the install
			// having finished and the workspace having been refreshed; IFile.exists reads the
			// workspace's resource tree, not the disk.
			NodejsToolsCoreUtil.launchNpmInstall(project, new NullProgressMonitor());
			assertTrue(project.getFile("package-lock.json").exists());
		} finally {
			delete(project);
		}
	}

	/**
	 * A folder outside the workspace with no project, or a project that does not exist; and no
	 * working directory at all.
	 */
	@Test
	public void npmRunsOutsideTheWorkspaceAndWithoutAWorkingDirectory() throws Exception {
		File outside = Files.createTempDirectory("npm-outside").toFile();
		// The "mark" script writes marked.txt into its current directory, so finding the file in
		// this folder proves that npm ran with it as its working directory.
		Files.writeString(new File(outside, "package.json").toPath(), "{\"name\":\"outside\",\"scripts\":{\"mark\":\"echo done > marked.txt\"}}");
		// An empty project name and a project name that does not exist must both fall back to the
		// configured working directory.
		for (String project : new String[] { "", "no-such-project" }) {
			ILaunchConfigurationWorkingCopy npm = configuration(NodejsToolsConstants.NPM_LAUNCH_CONFIGURATION_TYPE_ID, "npm-outside");
			npm.setAttribute("key_command", "run-script");
			npm.setAttribute("attr_npm_arguments", "mark");
			npm.setAttribute("npm.working.dir", outside.getAbsolutePath());
			npm.setAttribute("npm.project", project);
			npm.launch("run", null);
			// Deleting the file both proves that it was written and clears it for the next pass;
			// the project name is the failure message.
			assertTrue(new File(outside, "marked.txt").delete(), project);
		}

		// This configuration has no working directory and no project attribute at all; exit value
		// 0 shows that npm still ran.
		ILaunchConfigurationWorkingCopy npm = configuration(NodejsToolsConstants.NPM_LAUNCH_CONFIGURATION_TYPE_ID, "npm-version");
		npm.setAttribute("key_command", "--version");
		assertEquals(0, npm.launch("run", null).getProcesses()[0].getExitValue());
	}

	@Test
	public void npmStartEndsTheNodeProcessesItStarted() throws Exception {
		IProject project = createProject("npm-start-app", "com.ibm.nodejstools.eclipse.core.basic");
		try {
			// app.js spawns child.js next to itself, so the child can be matched by its absolute
			// path.
			writeFile(project, "app.js", SPAWNING_APP);
			writeFile(project, "child.js", "setInterval(function () {}, 1000);\n");
			ILaunchConfigurationWorkingCopy npm = configuration(NodejsToolsConstants.NPM_LAUNCH_CONFIGURATION_TYPE_ID, "npm-start");
			npm.setAttribute("key_command", "start");
			npm.setAttribute("npm.working.dir", "${workspace_loc:/npm-start-app}");
			npm.setAttribute("npm.project", "npm-start-app");
			ILaunch launch = npm.launch("run", null);
			String child = project.getLocation().append("child.js").toOSString();
			// The test goes on only once the grandchild exists, because ending the launch must
			// reach it too.
			assertTrue(waitUntil(() -> !processes(child).isEmpty(), 10000));
			Thread.sleep(3000); // the delegate looks the start process up after two seconds

			launch.terminate();
			// Both the spawned child and the node process running app.js must be gone; ending only
			// the npm process would leave them running.
			assertTrue(waitUntil(() -> processes(child).isEmpty() && processes("node app.js").isEmpty(), 10000));
		} finally {
			delete(project);
		}
	}

	@Test
	public void profileEndsTheLeftoverAppmetricsProcess() throws Exception {
		IProject project = createProject("profile-app", "com.ibm.nodejstools.eclipse.core.basic");
		try {
			writeFile(project, "loop.js", "setInterval(function () {}, 1000);\n");
			String main = project.getLocation().append("loop.js").toOSString();
			ILaunchConfigurationWorkingCopy profile = configuration(NodejsToolsConstants.NODE_PROFILE_CONFIGURATION_TYPE_ID, "profile");
			profile.setAttribute("hc_key_file_path", "${workspace_loc:/profile-app/loop.js}");
			ILaunch launch = profile.launch("run", null);
			// Two processes must carry the script path and the monitoring line must have been
			// printed before termination is tested.
			assertTrue(waitUntil(() -> processes(main).size() == 2 && output(launch).contains("appmetrics: monitoring"), 10000));
			// another process that names appmetrics, started last
			Process other = new ProcessBuilder("node", "-e", "setInterval(function () {}, 1000)", "appmetrics-notes").start();

			// Another process whose command line names the same monitor was started after the
			// launch. The launch must end every process on the script path yet leave that one
			// alive, so the delegate cannot simply end the newest process that matches.
			launch.terminate();
			assertTrue(waitUntil(() -> processes(main).isEmpty(), 10000));
			assertTrue(other.isAlive());
			// The extra process is ended here because the launch is expected not to end it.
			other.destroy();
		} finally {
			delete(project);
		}
	}

	@Test
	public void nodeDebugGetsTheConfiguredOptionsAndIsCleanedUp() throws Exception {
		IProject project = createProject("debug-app", "com.ibm.nodejstools.eclipse.core.basic");
		try {
			writeFile(project, "loop.js", "setInterval(function () {}, 1000);\n");
			String main = project.getLocation().append("loop.js").toOSString();
			// The node-debug script path is stored as a preference in the UI plugin's instance
			// scope, where the delegate reads it.
			InstanceScope.INSTANCE.getNode("com.ibm.nodejstools.eclipse.ui").put("node_debug_path", NodejsToolsCoreUtil.findNodeDebugScript());
			ILaunchConfigurationWorkingCopy debug = configuration(NodejsToolsConstants.NINSP_LAUNCH_CONFIGURATION_TYPE_ID, "node-debug");
			// Each attribute maps to one option in the expected text: web host, web port, break
			// false to --no-debug-brk, Node.js options after --nodejs, inject profiles false to
			// --no-inject.profiles, each space-separated hidden file to its own --hidden, and
			// stack frames to --stack-trace-limit. Live edit set to false adds nothing to that
			// text.
			debug.setAttribute("attr_webhost", "127.0.0.1");
			debug.setAttribute("attr_webport", "18080");
			debug.setAttribute("attr_break", false);
			debug.setAttribute("attr_liveedit", false);
			debug.setAttribute("attr_inject_profiles", false);
			debug.setAttribute("attr_nodejs_options", "--trace-warnings");
			debug.setAttribute("attr_hidden_files", "a.js b.js");
			debug.setAttribute("attr_stack_frames", 20);
			// The text is matched as one contiguous substring, so the order of the options matters
			// as well as their values, and the resolved script path must come last.
			debug(debug, main, "node-debug.js options: --debug-port 15858 --web-host 127.0.0.1 --web-port 18080 --no-debug-brk"
					+ " --nodejs --trace-warnings --no-inject.profiles --hidden a.js --hidden b.js --stack-trace-limit 20 " + main);

			// without a host, the inspector's web page is reachable from this machine only
			ILaunchConfigurationWorkingCopy defaults = configuration(NodejsToolsConstants.NINSP_LAUNCH_CONFIGURATION_TYPE_ID, "node-debug-defaults");
			// Only the web port and the break flag are set; the debug port still comes from the
			// helper.
			defaults.setAttribute("attr_webport", "18080");
			defaults.setAttribute("attr_break", false);
			debug(defaults, main, "--debug-port 15858 --web-host 127.0.0.1 --web-port 18080 --no-debug-brk");
		} finally {
			delete(project);
		}
	}
}
