/*
 * Acts as the OSGi activator for the core plug-in. It keeps the bundle context in a static field
 * while the bundle is active, registers two debug event listeners on start and removes them on
 * stop. Static helpers wrap messages and exceptions in statuses tagged with the plug-in ID and
 * write them to the platform log.
 */
package com.ibm.nodejstools.eclipse.core;

import com.ibm.nodejstools.eclipse.core.internal.project.listeners.APICEditLaunchListener;
import com.ibm.nodejstools.eclipse.core.internal.project.listeners.NodeLaunchListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class NodejsToolsCorePlugin implements BundleActivator {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.nodejstools.eclipse.core"; //$NON-NLS-1$

	// The bundle context
	private static BundleContext context;
		
	/**
	 * Returns null before start has run and again after stop.
	 */
	public static BundleContext getContext() {
		return context;
	}

	/**
	 * {@inheritDoc}
	 */
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		// The listeners are registered here and removed again in stop.
		DebugPlugin.getDefault().addDebugEventListener(NodeLaunchListener.getListener());
		DebugPlugin.getDefault().addDebugEventListener(APICEditLaunchListener.getListener());
	}

	/**
	 * {@inheritDoc}
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		// Removal fetches each listener again through getListener, so it detaches the registered
		// listener only if the same instance comes back.
		DebugPlugin.getDefault().removeDebugEventListener(NodeLaunchListener.getListener());
		DebugPlugin.getDefault().removeDebugEventListener(APICEditLaunchListener.getListener());
		context = null;
	}

	/**
	 * The throwable may be null, which the two-argument overload relies on.
	 */
	static IStatus createStatus(int severity, String message, Throwable t) {
		return new Status(severity, PLUGIN_ID, message, t);
	}

	static IStatus createStatus(int severity, String message) {
		return createStatus(severity, message, null);
	}
	
	public static void log(int severity, String message, Throwable t) {
		// Each logging helper looks up the bundle by PLUGIN_ID on every call.
		Platform.getLog(Platform.getBundle(PLUGIN_ID)).log(createStatus(severity, message, t));
	}
	public static void logError(String message) {
		Platform.getLog(Platform.getBundle(PLUGIN_ID)).log(createStatus(IStatus.ERROR, message));
	}
	public static void logError(String message, Throwable t) {
		Platform.getLog(Platform.getBundle(PLUGIN_ID)).log(createStatus(IStatus.ERROR, message, t));
	}
	public static void logError(String message, CoreException ce) {
		// The exception's own status becomes a child of a new ERROR parent, which keeps both the
		// caller's message and the original status.
		MultiStatus multiStatus = new MultiStatus(PLUGIN_ID, IStatus.ERROR, new IStatus[] {ce.getStatus()}, message, ce);
		Platform.getLog(Platform.getBundle(PLUGIN_ID)).log(multiStatus);
	}
	public static void logError(Throwable t) {
		// The message comes from the throwable itself and may be null.
		Platform.getLog(Platform.getBundle(PLUGIN_ID)).log(createStatus(IStatus.ERROR, t.getMessage(), t));
	}
	public static void logError(CoreException ce) {
		// Logs the exception's status unchanged, so its own severity and plug-in ID are kept.
		Platform.getLog(Platform.getBundle(PLUGIN_ID)).log(ce.getStatus());
	}
}
