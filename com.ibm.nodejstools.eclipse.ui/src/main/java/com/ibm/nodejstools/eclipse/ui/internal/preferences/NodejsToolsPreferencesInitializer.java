/*
 * Registers default values for the two script-path preferences in the UI plugin's store, using the
 * locations the core utility finds and falling back to an empty string when a lookup returns null,
 * so each key always has a non-null default.
 */
package com.ibm.nodejstools.eclipse.ui.internal.preferences;

import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsPreferencesConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * NodeJS preferences initializer.
 */
public class NodejsToolsPreferencesInitializer extends AbstractPreferenceInitializer {

	/**
	 * Fetched once when the initializer is constructed; only defaults are written to it, so values
	 * the user has already saved still take precedence.
	 */
	IPreferenceStore store = NodejsToolsUIPlugin.getDefault().getPreferenceStore();

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences. AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	@Override
	public void initializeDefaultPreferences() {
		String inspectorScript = NodejsToolsCoreUtil.findNodeInspectorScript();
		if (inspectorScript != null) {
			store.setDefault(NodejsToolsPreferencesConstants.NODE_INSPECTOR_PATH, inspectorScript);
		} else {
			store.setDefault(NodejsToolsPreferencesConstants.NODE_INSPECTOR_PATH, "");
		}

		String nodeDebugScript = NodejsToolsCoreUtil.findNodeDebugScript();
		if (nodeDebugScript != null) {
			store.setDefault(NodejsToolsPreferencesConstants.NODE_DEBUG_PATH, nodeDebugScript);
		} else {
			store.setDefault(NodejsToolsPreferencesConstants.NODE_DEBUG_PATH, "");
		}
	}
}
