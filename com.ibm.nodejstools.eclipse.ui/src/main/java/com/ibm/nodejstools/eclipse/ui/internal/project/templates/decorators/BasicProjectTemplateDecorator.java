package com.ibm.nodejstools.eclipse.ui.internal.project.templates.decorators;

import com.ibm.nodejstools.eclipse.ui.INodejsProjectTemplateDecorator;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import org.eclipse.swt.graphics.Image;

/**
 * Supplies the icon, label and description shown for the basic project template.
 */
public class BasicProjectTemplateDecorator implements INodejsProjectTemplateDecorator {

    @Override
    public Image getImage(String templateId) {
        // The image is shared through the plug-in's image registry, so the caller must not dispose it.
        return NodejsToolsUIPlugin.getImage("/icons/node-24x24.png"); //$NON-NLS-1$
    }

    @Override
    public String getText(String templateId) {
        return Messages.NODEJS_BASIC_PROJECT_TEMPLATE_LABEL;
    }

    @Override
    public String getDescription(String templateId) {
        return Messages.NODEJS_BASIC_PROJECT_TEMPLATE_DESCRIPTION;
    }
}
