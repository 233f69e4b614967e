/*
 * Offers the Node.js setup quick fix only for markers whose custom workspace attribute is true,
 * and no fix otherwise.
 */
package com.ibm.nodejstools.eclipse.ui.internal.preferences.quickfix;

import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;

public class MissingNodeJsSetupMarkerResolutionGenerator implements IMarkerResolutionGenerator {

	@Override
	public IMarkerResolution[] getResolutions(final IMarker marker) {

		try {
			// The startup processor sets this attribute to true on the missing Node.js marker it
			// creates on the workspace root.
			final boolean isNodeJsMissing = (Boolean) marker.getAttribute(NodejsToolsUIConstants.WORKSPACE_CUSTOM_MARKER_ATTR);
			if (isNodeJsMissing) {
				return new IMarkerResolution[] { new MissingNodeJsSetupMarkerQuickFix() };
			}
		} catch (CoreException e) {
			NodejsToolsUIPlugin.logError(e);
		}
		// Reached when the flag is false or the attribute could not be read, so the marker shows
		// no fixes.
		return new IMarkerResolution[0];
	}
}
