/*
 * Stand-in for JSDT core: the default exclusions of a JavaScript include path.
 */
package org.eclipse.wst.jsdt.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class JavaScriptCore {

	private static final JavaScriptCore INSTANCE = new JavaScriptCore();

	public static JavaScriptCore getJavaScriptCore() {
		return INSTANCE;
	}

	public IPath[] getDefaultClasspathExclusionPatterns() {
		return new IPath[] { new Path("**/node_modules/*"), new Path("**/bower_components/*") }; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
