/*
 * Stand-in for JSDT core: the default runtime of a type is the one saved in the instance
 * preferences of org.eclipse.wst.jsdt.core under PREF_JS_RUNTIME_INSTALLS_XML; for Node.js,
 * failing that, the node found on PATH; else none.
 */
package org.eclipse.wst.jsdt.core.runtime;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class JSRuntimeManager {

	public static final String NODE_RUNTIME_TYPE = "org.eclipse.wst.jsdt.js.node.runtimeType"; //$NON-NLS-1$
	private static final String PREF_NODE = "org.eclipse.wst.jsdt.core"; //$NON-NLS-1$
	private static final String PREF_KEY = "org.eclipse.wst.jsdt.core.PREF_JS_RUNTIME_INSTALLS_XML"; //$NON-NLS-1$

	public static IJSRuntimeInstall getDefaultRuntimeInstall(String runtimeTypeId) {
		File location = getSavedLocation(runtimeTypeId);
		if (location == null && NODE_RUNTIME_TYPE.equals(runtimeTypeId)) {
			location = findOnPath(Platform.getOS().equals(Platform.OS_WIN32) ? "node.exe" : "node"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		final File install = location;
		return install == null ? null : () -> install;
	}

	/**
	 * Saves the default runtime of the type; the preference change is what listeners watch.
	 */
	public static void setDefaultRuntimeInstall(String runtimeTypeId, File location) throws CoreException {
		Element runtimes;
		try {
			// Only this one runtime is written, so saving drops every other saved runtime of any
			// type; the JSDT manager keeps the whole list of installs.
			runtimes = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("runtimeInstalls"); //$NON-NLS-1$
			runtimes.getOwnerDocument().appendChild(runtimes);
			Element runtime = runtimes.getOwnerDocument().createElement("runtime"); //$NON-NLS-1$
			runtime.setAttribute("type", runtimeTypeId); //$NON-NLS-1$
			runtime.setAttribute("location", location.getAbsolutePath()); //$NON-NLS-1$
			runtimes.appendChild(runtime);
			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(runtimes.getOwnerDocument()), new StreamResult(xml));
			IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(PREF_NODE);
			preferences.put(PREF_KEY, xml.toString());
			preferences.flush();
		} catch (BackingStoreException | ParserConfigurationException | TransformerException e) {
			throw new CoreException(Status.error(e.getMessage(), e));
		}
	}

	private static File getSavedLocation(String runtimeTypeId) {
		String xml = InstanceScope.INSTANCE.getNode(PREF_NODE).get(PREF_KEY, null);
		if (xml == null) {
			return null;
		}
		try {
			NodeList runtimes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getElementsByTagName("runtime"); //$NON-NLS-1$
			for (int i = 0; i < runtimes.getLength(); i++) {
				Element runtime = (Element) runtimes.item(i);
				if (runtimeTypeId.equals(runtime.getAttribute("type"))) { //$NON-NLS-1$
					return new File(runtime.getAttribute("location")); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			Platform.getLog(JSRuntimeManager.class).error("Unreadable JavaScript runtimes preference", e); //$NON-NLS-1$
		}
		return null;
	}

	private static File findOnPath(String executable) {
		String path = System.getenv("PATH"); //$NON-NLS-1$
		if (path != null) {
			for (String directory : path.split(File.pathSeparator)) {
				File candidate = new File(directory, executable);
				if (candidate.isFile() && candidate.canExecute()) {
					return candidate;
				}
			}
		}
		return null;
	}
}
