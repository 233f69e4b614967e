/*
 * Template delegate that names no template folder: its root entry is null, while the other
 * delegates return a bundle entry.
 */
package com.ibm.nodejstools.eclipse.core.internal.project.templates.delegates;

import com.ibm.nodejstools.eclipse.core.AbstractNodejsNewProjectDelegate;

import java.net.URL;

public class EmptyProjectDelegate extends AbstractNodejsNewProjectDelegate {

    public EmptyProjectDelegate() {
    }

    @Override
    public URL getProjectTemplateRootEntry() {
        return null;
    }

}
