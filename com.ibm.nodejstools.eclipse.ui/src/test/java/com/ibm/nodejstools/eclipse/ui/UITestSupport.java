/*
 * Static helpers for the UI tests: build a project by running the default operation of a
 * NodejsProjectCreationDataModelProvider data model, add a UTF-8 file, make an unsaved launch
 * configuration, pump the SWT event loop until a condition holds, and read a declared field
 * reflectively. They share no state, and waitUntil needs the display thread, since
 * Display.getCurrent() is null on any other thread.
 */
package com.ibm.nodejstools.eclipse.ui;

import com.ibm.nodejstools.eclipse.core.internal.project.operations.NodejsProjectCreationDataModelProvider;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * Shared steps of the UI tests, which run on the display thread.
 */
public class UITestSupport {

	/**
	 * Creates a project from the basic template through the creation operation, without npm install.
	 */
	public static IProject createBasicProject(String name) throws Exception {
		IDataModel model = DataModelFactory.createDataModel(new NodejsProjectCreationDataModelProvider());
		model.setStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME", name);
		model.setBooleanProperty("INodejsProjectCreationProperties.NODEJS_INSTALL_DEPENDENCIES", false);
		model.getDefaultOperation().execute(null, null);
		// getProject always returns a handle, so a handle comes back even if the operation made no
		// project.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public static IFile writeFile(IProject project, String path, String contents) throws CoreException {
		IFile file = project.getFile(path);
		file.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	public static ILaunchConfigurationWorkingCopy configuration(String typeId) throws CoreException {
		return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(typeId).newInstance(null, "test");
	}

	/**
	 * Runs the event loop until the condition holds or the time is up.
	 */
	public static boolean waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		// A condition that already holds returns true at once, even when millis is 0.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// readAndDispatch is false when no event was queued, and the 20 ms sleep then avoids a
			// busy loop, so the deadline may be passed by about one sleep.
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) throws ReflectiveOperationException {
		// Only the runtime class's own fields are searched, so a field declared in a superclass
		// throws NoSuchFieldException.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}
}
