/*
 * Hands Tern the single static NodejsToolsClasspathManager instance as its project lifecycle
 * listener, so every call returns the same object.
 */
package com.ibm.nodejstools.eclipse.core.internal.project.classpath;

import tern.eclipse.ide.core.ITernProjectLifecycleListener;
import tern.eclipse.ide.core.ITernProjectLifecycleListenerProvider;

/**
 * Classpath manager provider
 */
public class NodejsToolsClasspathManagerProvider implements ITernProjectLifecycleListenerProvider {

	@Override
	public ITernProjectLifecycleListener getListener() {
		return NodejsToolsClasspathManager.getManager();
	}

}
