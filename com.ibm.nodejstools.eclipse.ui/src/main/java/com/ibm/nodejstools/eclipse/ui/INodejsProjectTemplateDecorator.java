package com.ibm.nodejstools.eclipse.ui;

import org.eclipse.swt.graphics.Image;

/**
 * A project template decorator.
 */
public interface INodejsProjectTemplateDecorator {
    
    /**
     * Returns an image for the given project template
     * 
     * <p>
     * Returns <code>null</code> if there is no image for the given object.
     * </p>
     *
     * @param template the project template
     * @return the image or <code>null</code>
     */
    public Image getImage(String template);
    
    /**
     * Returns some text for the template
     * 
     * <p>
     * Returns <code>null</code> if there is no text for the
     * given object.
     * </p>
     *
     * @param template the project template
     * @return the string or <code>null</code>
     */
    public String getText(String template);

    /**
     * Returns a description for the given project template
     * 
     * <p>
     * Returns <code>null</code> if there is no description for the
     * given object.
     * </p>
     *
     * @param template the project template
     * @return the string or <code>null</code>
     */
    public String getDescription(String template);

}
