/*
 * Reads new-project delegates declared on an Eclipse extension point and hands them out by
 * template id. Both public methods load the maps on first use. One map goes from template id to
 * class name, and one cache goes from class name to the single delegate made by reflection. A
 * delegate is built only when it is first asked for, and is then reused.
 */
package com.ibm.nodejstools.eclipse.core.internal.project.templates.extpts;

import com.ibm.nodejstools.eclipse.core.AbstractNodejsNewProjectDelegate;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class NodejsNewProjectDelegatesRegistry {

    private static final String EXTENSION_NAME = "com.ibm.nodejstools.eclipse.core.newprojectdelegates"; //$NON-NLS-1$
    private static final String TEMPLATE_DELEGATE = "delegate"; //$NON-NLS-1$

    private static final String TEMPLATE_ID_ATTR = "templateId"; //$NON-NLS-1$
    private static final String CLASS_ATTR = "class"; //$NON-NLS-1$

    /**
     * Null until the first lookup; a later element with the same templateId replaces an earlier
     * one.
     */
    private static Map<String, String> delegatesClassNameMap = null;
    /**
     * Keyed by class name, so two template ids that name the same class share one instance.
     */
    private static Map<String, AbstractNodejsNewProjectDelegate> delegatesClassInstanceMap = null;

    public static Set<String> getNewProjectTemplateIds() {
        if (delegatesClassNameMap == null) {
            loadNewProjectDelegates();
        }
        // Returns a copy, so callers cannot change the registry's keys; it is empty if the
        // extension point was not found.
        return new HashSet<String>(delegatesClassNameMap.keySet());
    }

    public static AbstractNodejsNewProjectDelegate getNewProjectDelegate(String id) {
        AbstractNodejsNewProjectDelegate delegate = null;
        if (delegatesClassNameMap == null) {
            loadNewProjectDelegates();
        }
        final String className = delegatesClassNameMap.get(id);
        if (className != null) {
            delegate = delegatesClassInstanceMap.get(className);
            if (delegate == null) {
                try {
                    final Class<?> delegateClass = Class.forName(className);
                    delegate = (AbstractNodejsNewProjectDelegate) delegateClass.newInstance();

                    delegatesClassInstanceMap.put(className, delegate);
                } catch (final Exception e) {
                    NodejsToolsCorePlugin.logError("Error instantiating class " + className + ": " + e.getMessage());
                }
            }
        }
        return delegate;
    }

    private static void loadNewProjectDelegates() {
        delegatesClassNameMap = new HashMap<String, String>();
        delegatesClassInstanceMap = new HashMap<String, AbstractNodejsNewProjectDelegate>();
        final IExtensionPoint exp = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_NAME);

        if (exp == null) {
            return;
        }

        for (final IExtension extension : exp.getExtensions()) {
            for (final IConfigurationElement delegate : extension.getConfigurationElements()) {
                if (delegate.getName().equals(TEMPLATE_DELEGATE)) {
                    // Elements missing either attribute are skipped without a log; elements with
                    // any other name are logged.
                    if ((delegate.getAttribute(CLASS_ATTR) != null) && (delegate.getAttribute(TEMPLATE_ID_ATTR) != null)) {
                        delegatesClassNameMap.put(delegate.getAttribute(TEMPLATE_ID_ATTR), delegate.getAttribute(CLASS_ATTR));
                    }
                } else {
                    NodejsToolsCorePlugin.logError("Unknown configuration element " + delegate.getName());
                }
            }
        }
    }

}
