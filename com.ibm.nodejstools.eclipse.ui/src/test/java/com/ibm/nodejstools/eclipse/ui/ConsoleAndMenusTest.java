/*
 * Checks two UI behaviors against real workspace projects. A running Node.js launch must get a
 * hyperlink on the URL it prints. NodejsPropertyTester must answer its properties for projects,
 * files and a non-resource. Each test builds its own projects and deletes them in finally, so a
 * failure leaves no project behind for the next test.
 */
package com.ibm.nodejstools.eclipse.ui;

import static com.ibm.nodejstools.eclipse.ui.UITestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.nodejstools.eclipse.ui.internal.propertytesters.NodejsPropertyTester;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.console.IConsole;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.TextConsole;
import org.junit.jupiter.api.Test;

/**
 * Links for the URLs in process consoles (J12) and the properties that show menu items (J13).
 */
public class ConsoleAndMenusTest {

	@Test
	public void urlInAProcessConsoleIsALink() throws Exception {
		IProject project = createBasicProject("console-app");
		try {
			// The setTimeout keeps the process alive for five seconds after printing, so its
			// console still exists while the test polls for the link.
			writeFile(project, "url.js", "console.log('Listening on http://127.0.0.1:3000/x');\nsetTimeout(function () {}, 5000);\n");
			ILaunchConfigurationWorkingCopy node = configuration("org.eclipse.wst.jsdt.js.node.NodeLaunchConfigurationType");
			node.setAttribute("attr_app_path", "${workspace_loc:/console-app/url.js}");
			ILaunch launch = node.launch("run", null);
			// A one-element array lets the lambda hand back the console it finds.
			TextConsole[] console = new TextConsole[1];
			assertTrue(waitUntil(() -> {
				console[0] = (TextConsole) Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
						.filter(c -> c instanceof IConsole && ((IConsole) c).getProcess() == launch.getProcesses()[0]).findFirst().orElse(null);
				// Polling stops only once the console of this launch's first process exists and
				// holds a link, for at most 10 seconds.
				return console[0] != null && console[0].getHyperlinks().length > 0;
			}, 10000));
			IHyperlink link = console[0].getHyperlinks()[0];
			Method getLinkText = link.getClass().getDeclaredMethod("getLinkText");
			getLinkText.setAccessible(true);
			// The link must cover just the URL, without the text around it or the quote that
			// follows it.
			assertEquals("http://127.0.0.1:3000/x", getLinkText.invoke(link));
			launch.terminate();
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void propertiesOfTheMenuItems() throws Exception {
		IProject project = createBasicProject("menus-app");
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("plain-app");
		plain.create(null);
		plain.open(null);
		try {
			project.getFolder("node_modules").create(true, true, null);
			writeFile(project, "node_modules/lib.js", "");
			NodejsPropertyTester tester = new NodejsPropertyTester();

			assertTrue(tester.test(project, "isNpmInit", null, null));
			assertFalse(tester.test(plain, "isNpmInit", null, null));
			// A project with no package.json is not npm-initialized. A package.json in a subfolder
			// such as web makes it so, and its scripts then count for hasNpmScript.
			plain.getFolder("web").create(true, true, null);
			writeFile(plain, "web/package.json", "{\"scripts\":{\"build\":\"node build.js\"}}");
			assertTrue(tester.test(plain, "isNpmInit", null, null));
			assertTrue(tester.test(plain, "hasNpmScript", null, "build"));
			assertTrue(tester.test(project.getFile("package.json"), "isNpmInit", null, null));
			assertTrue(tester.test(project, "isNodejsInit", null, null));
			assertTrue(tester.test(project.getFile("app.js"), "isNodejsInit", null, null));
			// Files under node_modules and package.json itself do not count as Node.js sources,
			// while app.js does.
			assertFalse(tester.test(project.getFile("node_modules/lib.js"), "isNodejsInit", null, null));
			assertFalse(tester.test(project.getFile("package.json"), "isNodejsInit", null, null));
			assertTrue(tester.test(project, "hasNpmScript", null, "start"));
			assertFalse(tester.test(project, "hasNpmScript", null, "test"));
			assertTrue(tester.test(project, "hasTernModuleEnabled", null, "jshint"));
			assertFalse(tester.test(project, "hasTernModuleEnabled", null, "loopback"));
			assertTrue(tester.test(project, "isPluginInstalled", null, "org.eclipse.wst.jsdt"));
			assertFalse(tester.test(project, "isPluginInstalled", null, "no.such.plugin"));
			// A receiver that is not a resource answers false instead of throwing.
			assertFalse(tester.test("not a resource", "isNpmInit", null, null));
		} finally {
			project.delete(true, true, null);
			plain.delete(true, true, null);
		}
	}
}
