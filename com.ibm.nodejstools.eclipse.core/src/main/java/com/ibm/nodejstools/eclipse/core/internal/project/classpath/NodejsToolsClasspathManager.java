package com.ibm.nodejstools.eclipse.core.internal.project.classpath;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.jsdt.core.JavaScriptCore;

import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.ITernProjectLifecycleListener;
import tern.scriptpath.ITernScriptPath;

/**
 * Keeps a Tern project's "nodejs" script path in step with the default JSDT exclusions plus the
 * project's .jshintignore.
 */
public class NodejsToolsClasspathManager implements ITernProjectLifecycleListener {

	/**
	 * Identifier for the project and module paths that we manage.
	 */
	public static final String SCRIPT_PATH_IDENTIFIER = "nodejs";

	static {
		// Registered once, when this class is first loaded, so the .jshintignore watcher is active
		// whenever the manager is.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(JSHintIgnoreListener.getInstance(),
				IResourceChangeEvent.POST_CHANGE);
	}

	private static final NodejsToolsClasspathManager INSTANCE = new NodejsToolsClasspathManager();

	public static ITernProjectLifecycleListener getManager() {
		return INSTANCE;
	}

	@Override
	/**
	 * Update the Tern project with classpath data on project load
	 */
	public void handleEvent(IIDETernProject ternProject, LifecycleEventType eventType) {
		// Only the load-after event triggers a sync; later edits are picked up by
		// JSHintIgnoreListener.
		if(eventType != LifecycleEventType.onLoadAfter) {
			return;
		}

		try {
			IProjectNature nature = ternProject.getProject().getNature(NodejsToolsConstants.NATURE_ID);
			if(nature != null) {
				syncTernProjectClasspath(ternProject);
			}
		} catch(CoreException | IOException e) {
			NodejsToolsCorePlugin.logError("Project was not successfully initialized", e);
		}
	}

	/**
	 * Synchronize the classpath data in a Tern project with the default exclusion patterns and the project's
	 * .jshintignore file
	 *
	 * @param ternProject
	 *            The Tern project that needs to be updated
	 * @throws IOException
	 */
	public static void syncTernProjectClasspath(IIDETernProject ternProject) throws IOException {
		List<String> exclusionPatterns = new ArrayList<String>();

		// add default exclusion rules
		exclusionPatterns.addAll(toTernPatterns(JavaScriptCore.getJavaScriptCore().getDefaultClasspathExclusionPatterns()));

		// add project exclusion rules
		IFile jsHintIgnoreFile = ternProject.getProject().getFile(NodejsToolsConstants.JSHINTIGNORE_FILENAME);
		if(jsHintIgnoreFile.exists() && jsHintIgnoreFile.isAccessible()) {
			InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(jsHintIgnoreFile.getContents());
				BufferedReader br = new BufferedReader(isr);
				String newLine;
				while((newLine = br.readLine()) != null) {
					// ignore trailing whitespaces
					newLine = newLine.trim();

					// Blank and whitespace-only lines are skipped; comment lines are not filtered
					// and are added as patterns.
					if(!newLine.trim().isEmpty()) {
						// globing patters need a second '*' character

						if(newLine.startsWith("/")) {
							newLine = "**" + newLine;
						}
						if(newLine.endsWith("/")) {
							newLine = newLine + "*";
						}

						// don't add dupes
						if(!exclusionPatterns.contains(newLine)) {
							exclusionPatterns.add(newLine);
						}
					}
				}

			} catch(IOException | CoreException e) {
				// The script path is kept as it was rather than replaced without the project's rules
				NodejsToolsCorePlugin.logError("Unable to read " + jsHintIgnoreFile.getFullPath(), e);
				return;
			} finally {
				// close stuff
				if(isr != null) {
					try {
						isr.close();
					} catch(IOException e) {
						// Ignore
					}
				}
			}
		}

		// Removing before adding keeps exactly one script path under this identifier instead of
		// stacking one per sync.
		ternProject.removeExternalScriptPaths(SCRIPT_PATH_IDENTIFIER);
		ternProject.addExternalScriptPath(ternProject.getProject(), ITernScriptPath.ScriptPathsType.PROJECT, null,
				exclusionPatterns.toArray(new String[] {}), SCRIPT_PATH_IDENTIFIER);
	}

	/**
	 * Convert a set of exclusion patterns represented as IPaths into Tern-style glob patterns.
	 *
	 * @param paths
	 *            The paths to be converted
	 * @return a {@link List} of string globs containing the converted paths, empty if no paths were given
	 */
	private static List<String> toTernPatterns(IPath[] paths) {
		if(paths == null || paths.length < 1) {
			return new ArrayList<String>();
		}

		List<String> patterns = new ArrayList<String>(paths.length);

		for(int i = 0; i < paths.length; i++) {
			patterns.add(paths[i].toString());
		}

		return patterns;
	}
}
