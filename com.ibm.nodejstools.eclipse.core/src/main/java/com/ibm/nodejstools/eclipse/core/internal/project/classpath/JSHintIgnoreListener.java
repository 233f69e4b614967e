/*
 * Watches applied workspace changes and resynchronises a node.js project's Tern script path when
 * its root ignore file, named by JSHINTIGNORE_FILENAME, changes. NodejsToolsClasspathManager
 * registers the one shared instance for POST_CHANGE events. The visitor walks each delta from the
 * workspace root down, skips projects that are closed or lack the node.js nature, and calls
 * syncTernProjectClasspath when it meets a matching file.
 */
package com.ibm.nodejstools.eclipse.core.internal.project.classpath;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

import tern.TernResourcesManager;
import tern.eclipse.ide.core.IIDETernProject;

public class JSHintIgnoreListener implements IResourceChangeListener {

	private static JSHintIgnoreListener INSTANCE = new JSHintIgnoreListener();

	public static JSHintIgnoreListener getInstance() {
		return INSTANCE;
	}

	public void resourceChanged(IResourceChangeEvent event) {

		try {
			event.getDelta().accept(new IResourceDeltaVisitor() {

				public boolean visit(IResourceDelta delta) throws CoreException {

					IResource resource = delta.getResource();

					// limit check to node.js projects
					IProject project = resource.getProject();
					// Returning false stops the visitor from descending into this project's
					// children, so closed, deleted and non-node projects are skipped entirely; the
					// workspace root has no project and is still walked.
					if(project != null && (!project.isOpen() || !project.hasNature(NodejsToolsConstants.NATURE_ID))) {
						return false;
					}

					if(resource.getName().equals(NodejsToolsConstants.JSHINTIGNORE_FILENAME)) {
						IFile rootJSHintIgnoreFile = resource.getProject().getFile(NodejsToolsConstants.JSHINTIGNORE_FILENAME);
						// Only the project-root file counts. A file of the same name in a
						// subfolder fails the equals check, and a deleted file fails exists(), so
						// removing the ignore file does not trigger a resync here.
						if(rootJSHintIgnoreFile.exists() && rootJSHintIgnoreFile.equals(resource)) {
							IIDETernProject ternProject = (IIDETernProject) TernResourcesManager.getTernProject(resource.getProject());
							try {
								NodejsToolsClasspathManager.syncTernProjectClasspath(ternProject);
							} catch(IOException e) {
								NodejsToolsCorePlugin.logError("Project classpath was not successfuly updated", e);
							}
						}
					}

					// Returning true lets the visitor descend into child deltas, which is how it
					// reaches a file inside a project.
					return true;
				}
			});
		} catch(CoreException e) {
			NodejsToolsCorePlugin.logError("Project classpath was not successfuly updated", e);
		}
	}
}
