package com.ibm.nodejstools.eclipse.ui.internal.project.templates.decorators;

import com.ibm.nodejstools.eclipse.ui.INodejsProjectTemplateDecorator;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import org.eclipse.swt.graphics.Image;

/**
 * Supplies the icon, label and description shown for the LoopBack project template.
 */
public class LoopbackProjectTemplateDecorator implements INodejsProjectTemplateDecorator {

    @Override
    public Image getImage(String templateId) {
        // A new Image is created on every call, so the caller owns it and must dispose it.
        return NodejsToolsUIPlugin.getImageDescriptor("/icons/loopback-24x24.png").createImage();
    }

    @Override
    public String getText(String templateId) {
        return Messages.NODEJS_LOOPBACK_PROJECT_TEMPLATE_LABEL;
    }

    @Override
    public String getDescription(String templateId) {
        return Messages.NODEJS_LOOPBACK_PROJECT_TEMPLATE_DESCRIPTION;
    }
}
