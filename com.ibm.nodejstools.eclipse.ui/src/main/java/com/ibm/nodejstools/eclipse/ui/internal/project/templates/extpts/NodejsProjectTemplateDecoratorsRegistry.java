/*
 * Maps project template ids to decorator objects declared through the Eclipse extension registry.
 * The first lookup reads every "decorator" element of the extension point into a
 * template-id-to-class-name map. Each class is created by reflection only when it is first asked
 * for, then cached by class name. Both maps are static, so every caller shares them.
 */
package com.ibm.nodejstools.eclipse.ui.internal.project.templates.extpts;

import com.ibm.nodejstools.eclipse.ui.INodejsProjectTemplateDecorator;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class NodejsProjectTemplateDecoratorsRegistry {
	private static final String EXTENSION_NAME = "com.ibm.nodejstools.eclipse.ui.projecttemplatedecorators"; //$NON-NLS-1$
	private static final String TEMPLATE_DECORATOR = "decorator"; //$NON-NLS-1$
	private static final String TEMPLATE_ID_ATTR = "templateId"; //$NON-NLS-1$
	private static final String CLASS_ATTR = "class"; //$NON-NLS-1$

	/**
	 * Stays null until the first lookup, and that null is the only sign that the registry has not
	 * been read yet. If two elements give the same template id, the later one's class name
	 * replaces the earlier one.
	 */
	private static Map<String, String> decoratorsClassNameMap = null;
	/**
	 * Keyed by class name rather than template id, so two template ids that name the same class
	 * get one shared instance.
	 */
	private static Map<String, INodejsProjectTemplateDecorator> decoratorsClassInstanceMap = null;

	public static INodejsProjectTemplateDecorator getTemplateDecorator(String templateId) {
		if (decoratorsClassNameMap == null) {
			loadTemplateDecorators();
		}

		String className = decoratorsClassNameMap.get(templateId);
		INodejsProjectTemplateDecorator decorator = null;
		if (className != null) {
			decorator = decoratorsClassInstanceMap.get(className);
			if (decorator == null) {
				try {
					// Any failure here is caught, logged, and yields null: a class that cannot be
					// found, no usable no-arg constructor, or a class that does not implement the
					// interface. Nothing is cached on failure, so the next call tries again.
					Class<?> delegateClass = Class.forName(className);
					Object object = delegateClass.newInstance();
					decorator = (INodejsProjectTemplateDecorator) object;
					decoratorsClassInstanceMap.put(className, decorator);
				} catch (Exception e) {
					NodejsToolsUIPlugin.logError("Error instantiating decorator " + className + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return decorator;
	}

	private static void loadTemplateDecorators() {
		// Both maps are created before the extension-point check. When the point is absent, the
		// name map is still non-null and empty, so later lookups return null without reading the
		// registry again.
		decoratorsClassNameMap = new HashMap<String, String>();
		decoratorsClassInstanceMap = new HashMap<String, INodejsProjectTemplateDecorator>();

		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint exp = reg.getExtensionPoint(EXTENSION_NAME);
		if (exp == null) {
			return;
		}

		for (IExtension extension : exp.getExtensions()) {
			for (IConfigurationElement decorator : extension.getConfigurationElements()) {
				if (decorator.getName().equals(TEMPLATE_DECORATOR)) {
					// An element missing either attribute is skipped without a log entry.
					if (decorator.getAttribute(CLASS_ATTR) != null && decorator.getAttribute(TEMPLATE_ID_ATTR) != null) {
						decoratorsClassNameMap.put(decorator.getAttribute(TEMPLATE_ID_ATTR), decorator.getAttribute(CLASS_ATTR));
					}
				} else {
					NodejsToolsUIPlugin.logError("Unknown configuration element " + decorator.getName()); //$NON-NLS-1$
				}
			}
		}
	}
}
