/*
 * Shows the JSDT runtimes preference page alone in a preference dialog, then checks whether a
 * Node.js executable can now be found. If the user confirmed and the file exists, its absolute
 * path is copied into the tern Node.js server preferences and run returns true. At startup run is
 * called with true, so cancelling warns the user; the marker quick fix passes false.
 */
package com.ibm.nodejstools.eclipse.ui.internal.preferences.quickfix;

import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.ui.utils.NodejsToolsUiUtils;

import java.io.File;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.wst.jsdt.internal.ui.preferences.JSRuntimesPreferencePage;

@SuppressWarnings("restriction")
public class NodeJsPathFixer {

	public boolean run(final boolean showWarningIfCancel) {
		final JSRuntimesPreferencePage page = new JSRuntimesPreferencePage();
		page.init(PlatformUI.getWorkbench());
		page.setTitle(Messages.JSDT_RUNTIMES_PREFERENCES_TITLE);

		final PreferenceManager mgr = new PreferenceManager();
		// The node id only has to be unique inside this new manager, which holds just this one
		// page.
		final IPreferenceNode node = new PreferenceNode("1", page); //$NON-NLS-1$
		mgr.addToRoot(node);

		final PreferenceDialog dialog = new PreferenceDialog(NodejsToolsUiUtils.getCurrentShell(), mgr);
		// create builds the dialog shell and page controls before open shows them.
		dialog.create();

		boolean validNode = false;
		// Any return code other than CANCEL counts as confirmation, and the Node.js path is looked
		// up again rather than read from the page.
		if (dialog.open() != Window.CANCEL) {
			final File nodeFile = NodejsToolsCoreUtil.getNodePath();
			// A configured path alone is not enough: the file must also exist on disk.
			if (nodeFile != null && nodeFile.exists()) {
				final ScopedPreferenceStore preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "tern.eclipse.ide.server.nodejs.core"); //$NON-NLS-1$
				preferenceStore.setValue("nodeJSPath", nodeFile.getAbsolutePath()); //$NON-NLS-1$
				validNode = true;
			}
		} else if (showWarningIfCancel) {
			MessageDialog.open(MessageDialog.WARNING,
					NodejsToolsUiUtils.getCurrentShell(),
                    Messages.NODE_NOT_AUTOMATICALLY_FOUND_FIXER_TITLE,
                    Messages.NODE_NOT_AUTOMATICALLY_FOUND_FIXER_DESCRIPTION,
                    SWT.SHEET);
		}

		// False on cancel, on no configured Node.js, or on a path that does not exist.
		return validNode;
	}
}
