/*
 * A marker quick fix that reopens the Node.js runtime setup through NodeJsPathFixer, while its
 * description, label and icon come from the plugin's messages and shared images.
 */
package com.ibm.nodejstools.eclipse.ui.internal.preferences.quickfix;

import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMarkerResolution2;

public  class MissingNodeJsSetupMarkerQuickFix implements IMarkerResolution2 {

	@Override
	public void run(final IMarker marker) {
		final NodeJsPathFixer nodeJsPathFixer = new NodeJsPathFixer();
		// Passing false means cancelling shows no warning dialog, and the returned result is
		// ignored, so this fix never touches the marker itself.
		nodeJsPathFixer.run(false);
	}

	@Override
	public String getDescription() {
		return Messages.NODE_NOT_AUTOMATICALLY_FOUND_MARKER_DESCRIPTION;
	}

	@Override
	public Image getImage() {
		// The image is shared through the plug-in's image registry, so the caller must not dispose it.
		return NodejsToolsUIPlugin.getImage(
				NodejsToolsUIConstants.NODE_ICON);
	}

	@Override
	public String getLabel() {
		return Messages.NODE_NOT_AUTOMATICALLY_FOUND_MARKER_LABEL;
	}
}
