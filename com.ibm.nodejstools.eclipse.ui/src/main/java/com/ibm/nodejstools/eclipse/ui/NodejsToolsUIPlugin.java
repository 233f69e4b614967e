package com.ibm.nodejstools.eclipse.ui;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class NodejsToolsUIPlugin extends AbstractUIPlugin {

    /**
     * Plug-in identifier
     */
    public static final String PLUGIN_ID = "com.ibm.nodejstools.eclipse.ui"; //$NON-NLS-1$

    /**
     * The shared instance
     */
    private static NodejsToolsUIPlugin plugin;

    /**
     * The superclass must start before the shared instance is published, so getDefault never hands
     * out a plug-in that has not finished starting.
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    /**
     * The shared instance is cleared before the superclass stops, so getDefault returns null while
     * the bundle shuts down.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static NodejsToolsUIPlugin getDefault() {
        // This is null before start and after stop. Static helpers that dereference it, such as
        // getImageDescriptor, fail with a NullPointerException outside that window.
        return plugin;
    }

    /**
     * Returns the image descriptor for the given image file
     * 
     * @param imagePath
     *            image file path
     * @return the image descriptor for the given image file or null
     */
    public static ImageDescriptor getImageDescriptor(String imagePath) {
        // The path is resolved against the bundle root entry, so "icons/node-16x16.png" becomes
        // <bundle root>/icons/node-16x16.png. A malformed URL is logged with its exception, and
        // the descriptor stays null.
        ImageDescriptor img = null;
        try {
            img = ImageDescriptor.createFromURL(new URL(
                    getDefault().getBundle().getEntry("/"), imagePath)); //$NON-NLS-1$

        } catch (MalformedURLException e) {
            logWarning("Error while loading image " + imagePath, e); //$NON-NLS-1$
        }
        // This check only fires after a MalformedURLException, so that case logs two warnings. The
        // code does not check whether the file actually exists at the URL.
        if (img == null) {
            logWarning("The image " + imagePath + " was not found"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return img;
    }

    /**
     * Returns the image for the given image file, created once and disposed with the plug-in's
     * image registry, so callers must not dispose it
     * 
     * @param imagePath
     *            image file path
     * @return the shared image for the given image file
     */
    public static Image getImage(String imagePath) {
        ImageRegistry registry = getDefault().getImageRegistry();
        if (registry.getDescriptor(imagePath) == null) {
            registry.put(imagePath, getImageDescriptor(imagePath));
        }
        return registry.get(imagePath);
    }

    /**
     * Creates a new Status object.
     * 
     * @param severity
     *            the severity; one of <code>OK</code>, <code>ERROR</code>,
     *            <code>INFO</code>, <code>WARNING</code>, or <code>CANCEL</code>
     * @param message
     *            a human-readable message, localized to the current locale
     * @param exception
     *            a low-level exception, or <code>null</code> if not applicable
     * @return the new status object
     */
    public static IStatus createStatus(int severity, String message, Throwable exception) {
        // Every status is tagged with PLUGIN_ID so log entries can be traced back to this bundle.
        return new Status(severity, PLUGIN_ID, message, exception);
    }

    /**
     * Creates a new Status object.
     * 
     * @param severity
     *            the severity; one of <code>OK</code>, <code>ERROR</code>,
     *            <code>INFO</code>, <code>WARNING</code>, or <code>CANCEL</code>
     * @param message
     *            a human-readable message, localized to the current locale
     * @return the new status object
     */
    public static IStatus createStatus(int severity, String message) {
        return createStatus(severity, message, null);
    }

    /**
     * Logs an error message.
     * 
     * @param message
     *            a human-readable message, localized to the current locale
     */
    public static void logError(String message) {
        // These helpers look the bundle up by ID instead of going through getDefault, so they
        // still log while the shared instance is null.
        Platform.getLog(
                Platform.getBundle(NodejsToolsUIPlugin.PLUGIN_ID)).log(
                createStatus(IStatus.ERROR, message));
    }

    /**
     * Logs an error message.
     * 
     * @param message
     *            a human-readable message, localized to the current locale
     * @param exception
     *            the <code>Throwable</code> exception
     */
    public static void logError(String message, Throwable exception) {
        Platform.getLog(
                Platform.getBundle(NodejsToolsUIPlugin.PLUGIN_ID)).log(
                createStatus(IStatus.ERROR, message, exception));
    }

    /**
     * Logs an error message.
     * 
     * @param message
     *            a human-readable message, localized to the current locale
     * @param exception
     *            the <code>CoreException</code> exception
     */
    public static void logError(String message, CoreException exception) {
        // The CoreException's own status is wrapped as the single child of an ERROR MultiStatus,
        // which keeps its original severity and details under the new message.
        MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR,
                new IStatus[] { exception.getStatus() }, message, exception);
        Platform.getLog(
                Platform.getBundle(NodejsToolsUIPlugin.PLUGIN_ID)).log(status);
    }

    /**
     * Logs an error message.
     * 
     * @param exception
     *            the <code>Throwable</code> exception
     */
    public static void logError(Throwable exception) {
        // The exception's message may be null, in which case the status is logged with a null
        // message.
        Platform.getLog(
                Platform.getBundle(NodejsToolsUIPlugin.PLUGIN_ID)).log(
                createStatus(IStatus.ERROR, exception.getMessage(), exception));
    }

    /**
     * Logs an error message.
     * 
     * @param exception
     *            the <code>CoreException</code> exception
     */
    public static void logError(CoreException exception) {
        // The exception's status is logged unchanged, with its own severity and plug-in ID rather
        // than this bundle's.
        Platform.getLog(
                Platform.getBundle(NodejsToolsUIPlugin.PLUGIN_ID)).log(
                exception.getStatus());
    }

    /**
     * Logs a warning message.
     * 
     * @param message
     *            a human-readable message, localized to the current locale
     */
    public static void logWarning(String message) {
        Platform.getLog(
                Platform.getBundle(NodejsToolsUIPlugin.PLUGIN_ID)).log(
                createStatus(IStatus.WARNING, message));
    }

    /**
     * Logs a warning message with an exception.
     * 
     * @param message
     *            a human-readable message, localized to the current locale
     * @param exception
     *            the <code>Throwable</code> exception
     */
    public static void logWarning(String message, Throwable exception) {
        Platform.getLog(
                Platform.getBundle(NodejsToolsUIPlugin.PLUGIN_ID)).log(
                createStatus(IStatus.WARNING, message, exception));
    }

}
