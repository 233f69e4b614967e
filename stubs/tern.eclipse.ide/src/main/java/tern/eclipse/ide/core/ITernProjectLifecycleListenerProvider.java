/*
 * Stand-in for tern.java: contributed to the extension point
 * tern.eclipse.ide.core.ternProjectLifecycleListeners (element "provider", attribute "class").
 */
package tern.eclipse.ide.core;

public interface ITernProjectLifecycleListenerProvider {

	ITernProjectLifecycleListener getListener();
}
