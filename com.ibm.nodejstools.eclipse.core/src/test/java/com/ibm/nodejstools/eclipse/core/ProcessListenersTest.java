/*
 * Checks that ending an "apic edit" launch or a JSDT Node.js launch also ends the processes those
 * launches started, using real node processes. The last test calls the CommandUtils lookups
 * directly on a parent and child of its own. That test's patterns are in the shell form the pgrep
 * path expects.
 */
package com.ibm.nodejstools.eclipse.core;

import static com.ibm.nodejstools.eclipse.core.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.nodejstools.eclipse.core.utils.APICCLICommandLauncher;
import com.ibm.nodejstools.eclipse.core.utils.CommandUtils;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.junit.jupiter.api.Test;

/**
 * The listeners that end what "apic edit" (J8) and JSDT Node.js launches (J9) leave running, and
 * the process lookups they rest on.
 */
public class ProcessListenersTest {

	@Test
	public void apicEditAndItsServerEndWithTheLaunch() throws Exception {
		IProject project = createProject("apic-app", "com.ibm.nodejstools.eclipse.core.basic");
		try {
			// execute runs on another thread because it does not return until apic edit ends. An
			// exception is returned as a value so that edit.get() can check it afterwards.
			CompletableFuture<Object> edit = CompletableFuture.supplyAsync(() -> {
				try {
					return new APICCLICommandLauncher(project).execute("edit", new NullProgressMonitor());
				} catch (Exception e) {
					return e;
				}
			});
			// The server must be up before the launch is ended, or its absence afterwards would
			// prove nothing.
			assertTrue(waitUntil(() -> !processes("API designer stand-in").isEmpty(), 10000));
			// The apic launch process is found by its label; get() throws if there is no such
			// process, which fails the test.
			IProcess apic = Arrays.stream(DebugPlugin.getDefault().getLaunchManager().getProcesses())
					.filter(process -> "apic edit".equals(process.getAttribute(IProcess.ATTR_PROCESS_LABEL))).findFirst().get();
			Thread.sleep(3000); // the listener looks apic up after two seconds

			apic.terminate();
			// Ending only the launch's process must bring down both the designer server and the
			// apic command itself.
			assertTrue(waitUntil(() -> processes("API designer stand-in").isEmpty() && processes("apic edit").isEmpty(), 10000));
			// execute must return normally once its process has been ended.
			assertFalse(edit.get() instanceof Exception);
		} finally {
			delete(project);
		}
	}

	@Test
	public void nodeLaunchEndsTheChildrenOfTheScript() throws Exception {
		IProject project = createProject("node-app", "com.ibm.nodejstools.eclipse.core.basic");
		try {
			// The script spawns child.js with the same node binary, so the child can be matched by
			// its absolute path.
			writeFile(project, "parent.js", "require('child_process').spawn(process.execPath, [require('path').join(__dirname, 'child.js')]);\n"
					+ "setInterval(function () {}, 1000);\n");
			writeFile(project, "child.js", "setInterval(function () {}, 1000);\n");
			String child = project.getLocation().append("child.js").toOSString();
			ILaunchConfigurationWorkingCopy node = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType(NodejsToolsConstants.JSDT_NODE_LAUNCH_CONFIGURATION_TYPE_ID).newInstance(null, "node");
			node.setAttribute("attr_app_path", "${workspace_loc:/node-app/parent.js}");
			ILaunch launch = node.launch("run", null);
			assertTrue(waitUntil(() -> !processes(child).isEmpty(), 10000));
			Thread.sleep(4000); // the listener looks the script up after two seconds

			launch.terminate();
			// Terminating the launch must also end the grandchild that the script spawned.
			assertTrue(waitUntil(() -> processes(child).isEmpty(), 10000));
		} finally {
			delete(project);
		}
	}

	@Test
	public void lookupsFollowTheShellPatternsOfTheCallers() throws Exception {
		// both command lines end in " lookup-test .", quoted and anchored as for an "npm start" of "node ."
		Process parent = new ProcessBuilder("node", "-e", "require('child_process').spawn(process.execPath, "
				+ "['-e', 'setInterval(function () {}, 1000)', 'lookup-test', '.']); setInterval(function () {}, 1000)", "lookup-test", ".").start();
		String parentPid = Long.toString(parent.pid());
		try {
			// Exactly one descendant is expected: the child that the parent spawned.
			assertTrue(waitUntil(() -> CommandUtils.getAllChildrenProcesses(parentPid).size() == 1, 5000));
			String child = CommandUtils.getAllChildrenProcesses(parentPid).get(0);
			// The shell removes the quotes, so pgrep receives the pattern "lookup-test .$". Both
			// command lines match it, and -n picks the newest, which is the child.
			assertEquals(child, CommandUtils.getPID("'lookup-test .'$"));
			// With the same pattern, -o picks the oldest match, which is the parent.
			assertEquals(parentPid, CommandUtils.getParentPID("'lookup-test .'$"));
			// The name filter looks only at the direct children's command lines: the child's
			// contains "setInterval" but not "inspector.js".
			assertEquals(child, CommandUtils.getDebuggerChildrenProcesses(parentPid, "setInterval"));
			assertNull(CommandUtils.getDebuggerChildrenProcesses(parentPid, "inspector.js"));

			// A forced end with children sends KILL to the child first and then to the parent; 0
			// is the exit code of the kill sent to the parent.
			assertEquals(0, CommandUtils.terminateProcessById(parentPid, true, true));
			assertTrue(waitUntil(() -> !CommandUtils.isProcessAlive(child) && !parent.isAlive(), 5000));
		} finally {
			// destroy runs in finally so that the parent is ended even when an assertion fails.
			parent.destroy();
		}
	}
}
