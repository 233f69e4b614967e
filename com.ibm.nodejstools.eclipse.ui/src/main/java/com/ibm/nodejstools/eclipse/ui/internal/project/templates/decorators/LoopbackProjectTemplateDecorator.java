/*
 * Supplies the icon, label and description shown for one project template; each method returns the
 * same value whatever template id it receives.
 */
package com.ibm.nodejstools.eclipse.ui.internal.project.templates.decorators;

import com.ibm.nodejstools.eclipse.ui.INodejsProjectTemplateDecorator;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import org.eclipse.swt.graphics.Image;

public class LoopbackProjectTemplateDecorator implements INodejsProjectTemplateDecorator {

    @Override
    public Image getImage(String templateId) {
        // The image is shared through the plug-in's image registry, so the caller must not dispose it.
        return NodejsToolsUIPlugin.getImage("/icons/loopback-24x24.png");
    }

    @Override
    public String getText(String templateId) {
        // The label and description come from the plugin's externalised messages, so they are
        // localised rather than fixed here.
        return Messages.NODEJS_LOOPBACK_PROJECT_TEMPLATE_LABEL;
    }

    @Override
    public String getDescription(String templateId) {
        return Messages.NODEJS_LOOPBACK_PROJECT_TEMPLATE_DESCRIPTION;
    }
}
