/*
 * Acts as a label provider for project template ids, turning each id string into the image, text
 * and description supplied by the decorator registered for it. Every call looks the decorator up
 * in the registry again, so nothing is cached here. Any id that is not a String, or that has no
 * registered decorator, yields null.
 */
package com.ibm.nodejstools.eclipse.ui.internal.project.templates.decorators;

import com.ibm.nodejstools.eclipse.ui.INodejsProjectTemplateDecorator;
import com.ibm.nodejstools.eclipse.ui.internal.project.templates.extpts.NodejsProjectTemplateDecoratorsRegistry;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class NodejsProjectTemplateLabelDecoratorManager extends LabelProvider {

    /**
     * Created on the first getInstance call and shared afterwards; the private constructor leaves
     * that method as the only way to obtain an instance.
     */
    private static NodejsProjectTemplateLabelDecoratorManager INSTANCE = null;

    private NodejsProjectTemplateLabelDecoratorManager() {
    }

    public static NodejsProjectTemplateLabelDecoratorManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NodejsProjectTemplateLabelDecoratorManager();
        }

        return INSTANCE;
    }

    public static boolean hasDecorator(String templateId) {
        INodejsProjectTemplateDecorator decorator = NodejsProjectTemplateDecoratorsRegistry.getTemplateDecorator(templateId);
        if (decorator != null) {
            return true;
        }
        return false;
    }

    @Override
    public Image getImage(Object templateId) {
        // Returning null lets a viewer show the entry without an image.
        if ((templateId != null) && (templateId instanceof String)) {
            INodejsProjectTemplateDecorator decorator = NodejsProjectTemplateDecoratorsRegistry.getTemplateDecorator((String) templateId);
            if (decorator != null) {
                return decorator.getImage((String)templateId);
            }
        }

        return null;
    }

    @Override
    public String getText(Object templateId) {
        if ((templateId != null) && (templateId instanceof String)) {
            INodejsProjectTemplateDecorator decorator = NodejsProjectTemplateDecoratorsRegistry.getTemplateDecorator((String) templateId);
            if (decorator != null) {
                return decorator.getText((String)templateId);
            }
        }
        return null;
    }
  
    /**
     * Not part of LabelProvider; it uses the same lookup as getText, for callers that want the
     * longer description.
     */
    public String getDescription(Object templateId) {
        if ((templateId != null) && (templateId instanceof String)) {
            INodejsProjectTemplateDecorator decorator = NodejsProjectTemplateDecoratorsRegistry.getTemplateDecorator((String)templateId);
            if (decorator != null) {
                return decorator.getDescription((String)templateId);
            }
        }
        return null;
    }
    
}
