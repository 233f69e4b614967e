package com.ibm.nodejstools.eclipse.ui;

import static com.ibm.nodejstools.eclipse.ui.UITestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.ui.internal.preferences.NodejsToolsPreferencesPage;
import com.ibm.nodejstools.eclipse.ui.internal.preferences.NodejsToolsPreferencesProcessor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * The Node.js preference page (J10) and what the start-up processing leaves (J11).
 */
public class PreferencesTest {

	@Test
	public void pageAcceptsOnlyTheNodeInspectorScripts() throws Exception {
		String inspector = NodejsToolsCoreUtil.findNodeInspectorScript();
		// The default preference is the node-inspector script found on this machine.
		assertEquals(inspector, NodejsToolsUIPlugin.getDefault().getPreferenceStore().getDefaultString("node_inspector_path"));
		File other = File.createTempFile("other", ".js");
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.ibm.nodejstools.eclipse.ui.preferences", null, null);
		// Without blocking, open() returns and the test can drive the page.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			NodejsToolsPreferencesPage page = (NodejsToolsPreferencesPage) dialog.getSelectedPage();
			FileFieldEditor inspectorPath = field(page, "nodeInspectorPath");

			inspectorPath.setStringValue(other.getAbsolutePath());
			assertFalse(page.isValid());
			// A path to any other script is refused.
			assertEquals(Messages.NODEJS_PREFERENCES_ERROR_INSPECTOR, page.getErrorMessage());

			inspectorPath.setStringValue("");
			// An empty path is accepted. Only a non-empty path is checked against the script.
			assertTrue(page.isValid());
			inspectorPath.setStringValue(inspector);
			assertTrue(page.isValid());
		} finally {
			dialog.close();
			other.delete();
		}
	}

	@Test
	public void startupAppliesThePreferenceFilesOnce() throws Exception {
		// Start-up processing runs asynchronously, so the test polls for a preference set by the
		// applied file.
		assertTrue(waitUntil(() -> Platform.getPreferencesService().getBoolean(NodejsToolsUIPlugin.PLUGIN_ID, "overridden", false, null), 10000));
		assertEquals("prompt", Platform.getPreferencesService().getString(NodejsToolsUIPlugin.PLUGIN_ID,
				"com.ibm.nodejstools.eclipse.ui.jshint.configuration.preference", null, null));

		// a second file of the list is applied too, though the first one was
		Method processFile = NodejsToolsPreferencesProcessor.class.getDeclaredMethod("processFile", InputStream.class, String.class);
		processFile.setAccessible(true);
		// Each line reads "bundle/key=value", and the key lands under that bundle's node.
		InputStream second = new ByteArrayInputStream("com.ibm.nodejstools.eclipse.ui/second.file.preference=applied".getBytes(StandardCharsets.UTF_8));
		assertTrue((Boolean) processFile.invoke(new NodejsToolsPreferencesProcessor(), second, "second.prefs"));
		assertEquals("applied", Platform.getPreferencesService().getString(NodejsToolsUIPlugin.PLUGIN_ID, "second.file.preference", null, null));
	}

	@Test
	public void startupMapsWwwFilesToTheShellScriptEditor() throws Exception {
		IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
		// The editor mapping is made at start-up, so the test polls for up to ten seconds.
		assertTrue(waitUntil(() -> registry.getDefaultEditor("www") != null
				&& registry.getDefaultEditor("www").getId().equals("org.eclipse.dltk.sh.ui.editor"), 10000));
	}

	/**
	 * The generator is looked up as the IDE does it. Its class is not loaded here: the test fragment
	 * imports the split package org.eclipse.ui, which hides the IDE's half of it from this bundle in
	 * the test runtime (the quick fix itself was tried in the workbench).
	 */
	@Test
	public void missingNodejsMarkerHasTheQuickFix() throws Exception {
		IConfigurationElement generator = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.ide.markerResolution"))
				.filter(element -> element.getContributor().getName().equals(NodejsToolsUIPlugin.PLUGIN_ID)).findFirst().get();
		assertEquals(IMarker.PROBLEM, generator.getAttribute("markerType"));
		assertEquals("nodeJsMissingMarker", generator.getChildren("attribute")[0].getAttribute("name"));
		assertEquals(Boolean.toString(true), generator.getChildren("attribute")[0].getAttribute("value"));
		// The class name becomes a bundle entry path. For example, a.b.C gives a/b/C.class.
		assertNotNull(Platform.getBundle(NodejsToolsUIPlugin.PLUGIN_ID).getEntry(generator.getAttribute("class").replace('.', '/') + ".class"));
	}
}
