/*
 * Runs the Node.js UI contributions inside a live workbench: bundle activation, the new-project
 * command and its wizard, the Node perspective's layout, and the convert command. Dialog steps are
 * scripted by a display timer. It finds the open dialog, works it through reflection and records
 * any failure, which the test thread asserts after the blocking command returns. Each test that
 * creates a project deletes it in finally.
 */
package com.ibm.nodejstools.eclipse.ui;

import static com.ibm.nodejstools.eclipse.ui.UITestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.nodejstools.eclipse.core.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.ui.internal.project.handlers.ConvertProjectToNodejsCommandHandler;
import com.ibm.nodejstools.eclipse.ui.internal.project.wizard.NewNodejsProjectWizard;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.wst.common.frameworks.internal.ui.NewProjectGroup;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The New Node.js Project wizard opened by the create-project command (J1, J2), and the convert
 * command (J3).
 */
public class ProjectWizardTest {

	@Test
	public void bundleStarts() {
		assertNotNull(NodejsToolsUIPlugin.getDefault());
		// The plugin must be fully started, not merely resolved or starting.
		assertEquals(Bundle.ACTIVE, Platform.getBundle(NodejsToolsUIPlugin.PLUGIN_ID).getState());
	}

	@Test
	public void createCommandOpensTheWizardThatCreatesTheProject() throws Exception {
		// answers the question whether to switch to the wizard's perspective
		InstanceScope.INSTANCE.getNode("org.eclipse.ui.ide").put("SWITCH_PERSPECTIVE_ON_PROJECT_CREATION", "always");
		Display display = Display.getCurrent();
		AtomicReference<String> refusedName = new AtomicReference<String>();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// The command blocks in the wizard's modal loop, so the steps below run from this timer on
		// the UI thread, a second after it is scheduled.
		display.timerExec(1000, () -> {
			WizardDialog dialog = null;
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof WizardDialog) {
					dialog = (WizardDialog) shell.getData();
				}
			}
			try {
				IWizardPage page = dialog.getCurrentPage();
				Text name = ((NewProjectGroup) field(page, "projectNameGroup")).projectNameField;
				// The name My App must be refused. Its error is kept and compared after the
				// command returns, and then a valid name must make the page complete.
				name.setText("My App");
				refusedName.set(page.getErrorMessage());
				name.setText("wizard-app");
				assertTrue(page.isPageComplete());
				((NewNodejsProjectWizard) page.getWizard()).getDataModel()
						.setBooleanProperty("INodejsProjectCreationProperties.NODEJS_INSTALL_DEPENDENCIES", false);
				Method buttonPressed = org.eclipse.jface.dialogs.Dialog.class.getDeclaredMethod("buttonPressed", int.class);
				buttonPressed.setAccessible(true);
				// Pressing Finish through the protected buttonPressed acts like a click, so the
				// wizard's finish logic runs as it would for a user.
				buttonPressed.invoke(dialog, IDialogConstants.FINISH_ID);
			} catch (Throwable e) {
				failure.set(e);
				dialog.close();
			}
		});
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.ibm.nodejstools.eclipse.ui.commands.newProject", null);
		assertNull(failure.get());

		assertEquals(Messages.NODEJS_DATAMODEL_PROJECT_NAME_CAN_ONLY_CONTAIN_URL_FRIENDLY_CHARS, refusedName.get());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("wizard-app");
		try {
			assertTrue(project.getFile("app.js").exists());
			IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// With the perspective question answered always, creation switches to the Node
			// perspective and opens the new app.js in an editor.
			assertEquals("com.ibm.nodejstools.eclipse.ui.internal.Node", workbenchPage.getPerspective().getId());
			assertEquals("app.js", workbenchPage.getActiveEditor().getEditorInput().getName());
			// Closes the editors without saving, so the next test starts with none open.
			workbenchPage.closeAllEditors(false);
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void nodePerspectiveShowsTheProjectExplorer() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("com.ibm.nodejstools.eclipse.ui.internal.Node",
				PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		// Resetting drops layout changes made by earlier tests, so the check sees the
		// perspective's own layout.
		page.resetPerspective();
		assertNotNull(page.findView("org.eclipse.ui.navigator.ProjectExplorer"));
	}

	@Test
	public void convertCommandRemembersToUseTheJshintrc() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("to-convert");
		project.create(null);
		project.open(null);
		try {
			writeFile(project, ".jshintrc", "{}");
			NodejsToolsUIPlugin.getDefault().getPreferenceStore().setValue(ConvertProjectToNodejsCommandHandler.NODEJS_JSHINT_CONFIGURATION_PREFERENCE, "always");
			// The handler gets the project only through the selection variable of the event's
			// evaluation context.
			EvaluationContext context = new EvaluationContext(null, new Object());
			context.addVariable("selection", new StructuredSelection(project));
			new ConvertProjectToNodejsCommandHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null, context));

			// Conversion may finish after execute returns, so the test polls for both the Node
			// nature and a .tern-project that names .jshintrc as its config file.
			assertTrue(waitUntil(() -> hasNodeNature(project) && ternProject(project).contains("\"configFile\": \".jshintrc\""), 10000));
		} finally {
			// The preference goes back to its default so the setting does not carry into other
			// tests.
			NodejsToolsUIPlugin.getDefault().getPreferenceStore().setToDefault(ConvertProjectToNodejsCommandHandler.NODEJS_JSHINT_CONFIGURATION_PREFERENCE);
			project.delete(true, true, null);
		}
	}

	private static String ternProject(IProject project) {
		try {
			return new String(Files.readAllBytes(project.getLocation().append(".tern-project").toFile().toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return ""; // not written yet
		}
	}

	private static boolean hasNodeNature(IProject project) {
		try {
			return project.hasNature("com.ibm.nodejstools.nodeNature");
		} catch (Exception e) {
			// A project that is closed or absent throws from hasNature, which counts as not
			// converted yet.
			return false;
		}
	}
}
