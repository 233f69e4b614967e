package com.ibm.nodejstools.eclipse.ui.internal.project.templates.decorators;

import com.ibm.nodejstools.eclipse.ui.INodejsProjectTemplateDecorator;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import org.eclipse.swt.graphics.Image;

/**
 * Supplies the icon, label and description shown for the Express project template.
 */
public class ExpressProjectTemplateDecorator implements INodejsProjectTemplateDecorator {

    @Override
    public Image getImage(String templateId) {
        // The image is shared through the plug-in's image registry, so the caller must not dispose it.
        return NodejsToolsUIPlugin.getImage("/icons/express-24x24.png"); //$NON-NLS-1$
    }

    @Override
    public String getText(String templateId) {
        return Messages.NODEJS_EXPRESS_PROJECT_TEMPLATE_LABEL;
    }

    @Override
    public String getDescription(String templateId) {
        return Messages.NODEJS_EXPRESS_PROJECT_TEMPLATE_DESCRIPTION;
    }
}
