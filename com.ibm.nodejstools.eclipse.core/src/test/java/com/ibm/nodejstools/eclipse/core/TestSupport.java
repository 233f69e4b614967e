/*
 * Gives the core tests their shared steps. createProject runs the Node.js creation data model's
 * default operation with dependency installation off and returns the workspace project. writeFile
 * and read move UTF-8 text into and out of that project, and ternProject parses its .tern-project
 * file. waitUntil polls a condition until a deadline, and processes lists process ids from ps. No
 * state is kept between calls, but the file helpers need a project that exists and is open.
 */
package com.ibm.nodejstools.eclipse.core;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.ibm.nodejstools.eclipse.core.internal.project.operations.NodejsProjectCreationDataModelProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * Shared steps of the core tests: projects made through the creation data model, files, the tern
 * project file and the processes of this machine.
 */
public class TestSupport {

	public static IDataModel newModel() {
		return DataModelFactory.createDataModel(new NodejsProjectCreationDataModelProvider());
	}

	/**
	 * Creates the project through the data model's operation, as the wizard does, without npm install.
	 */
	public static IProject createProject(String name, String templateId) throws Exception {
		IDataModel model = newModel();
		model.setStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME", name);
		model.setStringProperty("INodejsProjectCreationProperties.NODEJS_PROJECT_TEMPLATE", templateId);
		model.setBooleanProperty("INodejsProjectCreationProperties.NODEJS_INSTALL_DEPENDENCIES", false);
		// Runs the operation on the calling thread with no progress monitor. Any status that is
		// not OK, a warning included, becomes an IllegalStateException carrying its message.
		IStatus status = model.getDefaultOperation().execute(null, null);
		if (!status.isOK()) {
			throw new IllegalStateException(status.getMessage());
		}
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public static void delete(IProject project) throws CoreException {
		project.delete(true, true, null);
	}

	public static IFile writeFile(IProject project, String path, String contents) throws CoreException {
		IFile file = project.getFile(path);
		ByteArrayInputStream stream = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		// An existing file is overwritten through setContents without keeping local history, so
		// one call serves both a first write and a later change. The force flag lets either
		// proceed when the workspace is out of sync with the disk.
		if (file.exists()) {
			file.setContents(stream, true, false, null);
		} else {
			file.create(stream, true, null);
		}
		return file;
	}

	public static String read(IProject project, String path) throws IOException {
		// Reads straight from disk through the project's location, so text written outside the
		// workspace API is seen without a refresh.
		return new String(Files.readAllBytes(project.getLocation().append(path).toFile().toPath()), StandardCharsets.UTF_8);
	}

	public static JsonObject ternProject(IProject project) throws IOException {
		return Json.parse(read(project, ".tern-project")).asObject();
	}

	public static boolean waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		// The condition is tested before the clock, so one that is already true returns at once.
		// Otherwise it is polled every 200 ms, and with millis 1000 false comes back after about
		// six polls.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(200);
		}
		return true;
	}

	/**
	 * The ids of the processes whose command line contains the text.
	 */
	public static List<String> processes(String text) {
		List<String> pids = new ArrayList<String>();
		try {
			Process ps = new ProcessBuilder("ps", "-e", "-o", "pid=,args=").start();
			for (String line : new String(ps.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				String[] columns = line.trim().split("\\s+", 2);
				// Each line splits into the pid and the rest of the command line, and the ps
				// command that produced the list is left out.
				if (columns.length == 2 && columns[1].contains(text) && !columns[1].startsWith("ps ")) {
					pids.add(columns[0]);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return pids;
	}
}
