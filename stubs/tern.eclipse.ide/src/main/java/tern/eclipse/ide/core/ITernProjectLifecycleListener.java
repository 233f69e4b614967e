/*
 * Stand-in for tern.java: told when a tern project is loaded, saved and disposed.
 */
package tern.eclipse.ide.core;

public interface ITernProjectLifecycleListener {

	enum LifecycleEventType {
		onLoadAfter, onSaveBefore, onDisposeAfter
	}

	void handleEvent(IIDETernProject project, LifecycleEventType eventType);
}
