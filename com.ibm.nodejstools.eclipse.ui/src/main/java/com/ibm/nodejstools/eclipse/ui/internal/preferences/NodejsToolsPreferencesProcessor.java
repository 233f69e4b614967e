package com.ibm.nodejstools.eclipse.ui.internal.preferences;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsPreferencesConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.ui.internal.preferences.quickfix.NodeJsPathFixer;
import com.ibm.nodejstools.eclipse.ui.utils.NodejsToolsUiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFileEditorMapping;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.registry.EditorDescriptor;
import org.eclipse.ui.internal.registry.EditorRegistry;
import org.eclipse.ui.internal.registry.FileEditorMapping;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Runs once at workbench startup. It adjusts activities and editor mappings, applies the bundled
 * preference files once, and then either prompts for a missing Node.js path or clears the stale
 * missing-Node.js marker.
 */
public class NodejsToolsPreferencesProcessor implements IStartup {

    private static final String PREFERENCE_SEPARATOR = "/"; //$NON-NLS-1$

    /**
     * This is the default location of the preferences file setting the default
     * nodejs tools preferences.
     */
    private static final String PREFERENCE_FILES_BUNDLE_LOCATION = "platform:/plugin/com.ibm.nodejstools.eclipse.ui/pref/"; //$NON-NLS-1$

    /**
     * Preference flag to tell us if we've already processed the file.
     */
    private static final String PREFERENCE_OVERRIDDEN_PREFIX = "overridden"; //$NON-NLS-1$

    @Override
    public void earlyStartup() {
        /*
         * disable JSDT node mods
         */
        setActivities();
        /*
         * associate Scripts Editor with Express views project
         */
    	associateScriptEditorWithExpressProjectMainFile();
    	
        /*
         * Find the preferences we will use to resolve or store what has
         * happened before.
         */
        final IEclipsePreferences preferences = InstanceScope.INSTANCE
                .getNode(NodejsToolsUIPlugin.PLUGIN_ID);

        /*
         * Have we already processed the file?
         */
        boolean allOverridden = preferences.getBoolean(
                PREFERENCE_OVERRIDDEN_PREFIX, false);
        // The per-workspace "overridden" flag gates the whole file pass. It is stored as true only
        // when every listed file was applied, so a partial failure is retried on the next startup.
        if (!allOverridden) {
            /*
             * Find which pref files should be used to process the preferences.
             * They are defined as a comma separated list of file names
             */
            final IPreferencesService prefService = Platform
                    .getPreferencesService();
            // Passing null lookup scopes searches the default scope chain, so the list can come
            // from a product customization file. A missing key stops the startup work right here:
            // no Node.js check is made and no flush happens.
            final String streamsToProcess = prefService.getString(
                    NodejsToolsUIPlugin.PLUGIN_ID, "fileList", null, null); //$NON-NLS-1$
            if (streamsToProcess == null) {
                NodejsToolsUIPlugin
                        .logError("fileList is not set in preferences.ini"); //$NON-NLS-1$
                return;
            }

            final String[] streams = streamsToProcess.split(","); //$NON-NLS-1$
            // String.split never returns an empty array for a non-empty input, and "" splits to
            // one empty name. This guard therefore rarely fires, and an empty entry instead fails
            // in the loop below.
            if (streams.length == 0) {
                NodejsToolsUIPlugin
                        .logError("fileList preference is empty in preferences.ini"); //$NON-NLS-1$
                return;
            }

            // Start from true and AND in each file's result, so that one failed file leaves the
            // flag false.
            allOverridden = true;

            /*
             * iterate over the list of input streams
             */
            for (final String fileName : streams) {
                final String stream = PREFERENCE_FILES_BUNDLE_LOCATION
                        + fileName;

                URL url = null;
                try {
                    url = new URL(stream);
                    // Short-circuit AND: after the first failure, the later files are never
                    // processed in this run. They are retried on the next startup because the
                    // flag stays false, as it does when a file cannot be read.
                    try (InputStream inputStream = FileLocator.resolve(url).openStream()) {
                        allOverridden = allOverridden
                                && processFile(inputStream, fileName);
                    }
                } catch (final MalformedURLException e) {
                    NodejsToolsUIPlugin.logError(e);
                    allOverridden = false;
                } catch (final IOException e) {
                    NodejsToolsUIPlugin.logError(e);
                    allOverridden = false;
                }

            }

            preferences
                    .putBoolean(PREFERENCE_OVERRIDDEN_PREFIX, allOverridden);

        }

        // Only when no Node.js path is known, watch the JSDT preference node. A later change to
        // the runtime installs can then clear the marker without a restart.
        if (NodejsToolsCoreUtil.getNodePath() == null) {
            final IEclipsePreferences prefs = InstanceScope.INSTANCE
                    .getNode("org.eclipse.wst.jsdt.core"); //$NON-NLS-1$

            IEclipsePreferences.IPreferenceChangeListener listener = new IEclipsePreferences.IPreferenceChangeListener() {
                @Override
                public void preferenceChange(
                        IEclipsePreferences.PreferenceChangeEvent event) {
                    if ("org.eclipse.wst.jsdt.core.PREF_JS_RUNTIME_INSTALLS_XML" //$NON-NLS-1$
                            .equals(event.getKey())
                            && NodejsToolsCoreUtil.getNodePath() != null) {
                    	
                    	/*
                    	 * If the Node.js was missing and now we have it,
                    	 * we should delete the missing Node.js marker.
                    	 */
                    	final IMarker missingNodeMarker = getMissingNodejsMarker();
                    	if (missingNodeMarker != null) {
                    		try {
								missingNodeMarker.delete();
							} catch (CoreException e) {
								NodejsToolsUIPlugin
										.logError("Error on deleting missing Node.js marker from Workspace.", e ); //$NON-NLS-1$
							}
                    	}
                    	
                        // One-shot listener: it detaches itself once Node.js is found. Until then
                        // it stays registered for the rest of the session.
                        prefs.removePreferenceChangeListener(this);
                    }
                }
            };
            prefs.addPreferenceChangeListener(listener);

            final boolean nodePathFixDialogWasAlreadyShown = preferences
                    .getBoolean(NodejsToolsPreferencesConstants.NODE_PATH_FIX_DIALOG_WAS_ALREADY_SHOWN, false);

            // The dialog is offered only once per workspace. Later startups just make sure the
            // marker exists, and the quick fix handles the rest.
            if (nodePathFixDialogWasAlreadyShown) {
            	setMissingNodejsMarker();
            	return;
            }

            // Asynchronous because earlyStartup runs off the UI thread, while the dialogs need the
            // display thread.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    MessageDialog.open(MessageDialog.INFORMATION,
                    		NodejsToolsUiUtils.getCurrentShell(),
                            Messages.NODE_NOT_AUTOMATICALLY_FOUND_DIALOG_TITLE,
                            Messages.NODE_NOT_AUTOMATICALLY_FOUND_DIALOG_DESCRIPTION,
                            SWT.SHEET);
                    final NodeJsPathFixer nodeJsPathFixer = new NodeJsPathFixer();
                    final boolean validNode = nodeJsPathFixer.run(true);
                    if (!validNode) {
                    	setMissingNodejsMarker();
                    }
                }
            });
            // Set before the dialog runs, so the dialog is not shown again even if the user closes
            // the workbench before answering it.
            preferences.putBoolean(NodejsToolsPreferencesConstants.NODE_PATH_FIX_DIALOG_WAS_ALREADY_SHOWN, true);
        } else {
        	/*
        	 * If Node.js exists, we need to delete the 
        	 * Missing Node.js markers that we might have set
        	 * in the past.
        	 */
        	final IMarker missingNodeMarker = getMissingNodejsMarker();
        	if (missingNodeMarker != null) {
        		try {
					missingNodeMarker.delete();
				} catch (CoreException e) {
					NodejsToolsUIPlugin
							.logError("Error on deleting missing Node.js marker from Workspace.", e ); //$NON-NLS-1$				
				}
        	}
        }
        
        /*
         * Save the preferences
         */
        try {
            // Persists both flags written to this node during startup. The early returns above
            // skip this flush.
            preferences.flush();
        } catch (final BackingStoreException e) {
            NodejsToolsUIPlugin.logError(e);
        }

    }

	@SuppressWarnings("restriction")
	private void associateScriptEditorWithExpressProjectMainFile() {
	      final EditorRegistry editorReg 
	          = (EditorRegistry) PlatformUI.getWorkbench().getEditorRegistry();
	      
	      // The editor is optional; without it the "www" mapping is not added.
	      EditorDescriptor editor = (EditorDescriptor) editorReg.findEditor(NodejsToolsUIConstants.SHELLED_EDITOR_ID);
	      if (editor == null)
	    	  return;
		// The name "www" with a null extension maps that exact file name to the script editor.
		final FileEditorMapping mapping = new FileEditorMapping(NodejsToolsConstants.EXPRESS_TEMPLATE_MAIN_FILE, null);
	      mapping.addEditor(editor);
	      mapping.setDefaultEditor(editor);
	      final IFileEditorMapping[] mappings = editorReg.getFileEditorMappings();
	      // Copies the existing mappings and appends the new one. The registry setter replaces the
	      // whole array, so dropping the copy would lose every other mapping.
	      final FileEditorMapping[] newMappings = new FileEditorMapping[mappings.length+1];
	      for (int i =0; i < mappings.length; i++) {
	    	  newMappings[i] = (FileEditorMapping) mappings[i];
	      }
	      newMappings[mappings.length]=mapping;
	      
	      // Registry updates must run on the UI thread.
	      Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                	editorReg.setFileEditorMappings(newMappings);
                }
            });
	}

    private IMarker getMissingNodejsMarker() {
        try {
			// Looks only at markers on the workspace root itself (DEPTH_ZERO). Only the first
			// marker carrying the nodeJsMissingMarker attribute is returned.
			final IMarker[] markers = ResourcesPlugin.getWorkspace().getRoot().findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
			for (IMarker marker: markers) {
				if (marker.getAttribute(NodejsToolsUIConstants.WORKSPACE_CUSTOM_MARKER_ATTR) != null) {
					return marker;
				}
			}
			return null;
		} catch (CoreException ex) {
			NodejsToolsUIPlugin
					.logError("Error while trying to get missing Node.js marker", ex); //$NON-NLS-1$
			return null;
		}
    }

    private void setMissingNodejsMarker() {
    	// Prevents duplicate markers across restarts.
    	final IMarker marker = getMissingNodejsMarker();
    	if (marker != null) {
    		return;
    	}
    	
		try {
	    	final IMarker nodeJsMarker = ResourcesPlugin.getWorkspace().getRoot().createMarker(IMarker.PROBLEM);
	    	nodeJsMarker.setAttribute(IMarker.MESSAGE, Messages.NODE_NOT_AUTOMATICALLY_FOUND_MARKER_MESSAGE);
	    	nodeJsMarker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
	    	nodeJsMarker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
	    	nodeJsMarker.setAttribute(IMarker.LOCATION, Messages.NODE_NOT_AUTOMATICALLY_FOUND_MARKER_LOCATION);    	
	    	nodeJsMarker.setAttribute(NodejsToolsUIConstants.WORKSPACE_CUSTOM_MARKER_ATTR, true);
			
		} catch (CoreException e) {
			NodejsToolsUIPlugin
					.logError("Error adding marker to workspace.", e ); //$NON-NLS-1$
		}
	}

    /*
     * Removes the JSDT JavaScript capability from the enabled activities and
     * enables the activity hiding the JSDT npm contributions.
     */
    private void setActivities() {
        // Copies into a new set so it can be edited. The JSDT capability is removed and the
        // npm-hiding activity is enabled, then the whole set is applied on the UI thread.
        final Set<String> enabledActivities = new HashSet<String>(PlatformUI
                .getWorkbench().getActivitySupport().getActivityManager()
                .getEnabledActivityIds());
        if (enabledActivities.contains("org.eclipse.wtp.javascript.capabilities")) { //$NON-NLS-1$
            enabledActivities.remove("org.eclipse.wtp.javascript.capabilities"); //$NON-NLS-1$        
        }
        enabledActivities
                .add("com.ibm.nodejstools.eclipse.ui.activities.hideJSDTcontributionsNPM"); //$NON-NLS-1$

        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                PlatformUI.getWorkbench().getActivitySupport()
                        .setEnabledActivityIds(enabledActivities);
            }
        });
    }

    /**
     * Applies one "<plugin>/<key>=value" properties file to instance scope. Returns true only if
     * every entry was stored and flushed. A per-file flag lets a file that was already applied
     * be skipped.
     */
    private boolean processFile(final InputStream inputStream,
            final String fileName) {

        /*
         * Check that the plugin is still installed.
         */
        final String reqPluginName = NodejsToolsUIPlugin.PLUGIN_ID;
        if (Platform.getBundle(reqPluginName) == null) {
            return false;
        }

        // The flag name built here is "overridden" plus this bundle id and the file name, so each
        // file has its own flag.
        final String overriddenPrefName = PREFERENCE_OVERRIDDEN_PREFIX
                + reqPluginName + fileName;
        final boolean overriddenPrefValue = Platform.getPreferencesService()
                .getBoolean(NodejsToolsUIPlugin.PLUGIN_ID, overriddenPrefName,
                        false, null);

        if (overriddenPrefValue) {
            return true;
        }

        IEclipsePreferences preferences = null;
        final Properties properties = new Properties();
        try {
            properties.load(inputStream);
        } catch (final IOException e) {
            NodejsToolsUIPlugin.logError(e);
            return false;
        }

        boolean allPrefsSet = true;

        /*
         * Plugin whose preference node is currently being filled
         */
        String targetPluginName = null;

        /*
         * process all keys. The format of the file must be "<plugin
         * name>/<preference key>=value" and there must be one key value pair per
         * line.
         */
        for (final String key : properties.stringPropertyNames()) {
            // Keys with zero separators or more than one (for example "a/b/c") are skipped
            // silently and do not count as failures.
            final String[] pref = key.split(PREFERENCE_SEPARATOR);
            if (pref.length != 2) {
                continue;
            }

            final String pluginName = pref[0];
            final String prefName = pref[1];
            final String prefValue = properties.getProperty(key);
            // Properties iteration order is unspecified, so keys of one plugin may be interleaved
            // with another's. Each switch flushes the previous node and fetches the new one;
            // fetching an existing node again is harmless.
            if (pluginName != null && pluginName.equals(targetPluginName)) {
                preferences.put(prefName, prefValue);
            } else {
                if (targetPluginName != null) {
                    try {
                        preferences.flush();
                    } catch (final BackingStoreException e) {
                        NodejsToolsUIPlugin.logError(e);
                        allPrefsSet = false;
                    }
                }
                if (Platform.getBundle(pluginName) != null) {
                    preferences = InstanceScope.INSTANCE.getNode(pluginName);
                    preferences.put(prefName, prefValue);
                    targetPluginName = pluginName;
                } else {
                    // Preferences for an uninstalled bundle make the file count as incomplete, so
                    // it will be retried on every startup.
                    allPrefsSet = false;
                }
            }
        }
        // The last plugin node is not flushed separately here. It relies on flushing the
        // own-bundle node, and flushing an instance-scope node writes through the shared instance
        // root.
        if (allPrefsSet) {
            preferences = InstanceScope.INSTANCE
                    .getNode(NodejsToolsUIPlugin.PLUGIN_ID);
            preferences.putBoolean(overriddenPrefName, true);
            try {
                preferences.flush();
            } catch (final BackingStoreException e) {
                NodejsToolsUIPlugin.logError(e);
                allPrefsSet = false;
            }
        }
        return allPrefsSet;
    }

}
