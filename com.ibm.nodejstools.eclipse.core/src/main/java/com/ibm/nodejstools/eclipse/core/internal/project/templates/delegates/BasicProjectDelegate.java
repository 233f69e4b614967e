/*
 * Points new basic Node.js projects at the template folder packaged inside the core plug-in
 * bundle.
 */
package com.ibm.nodejstools.eclipse.core.internal.project.templates.delegates;

import com.ibm.nodejstools.eclipse.core.AbstractNodejsNewProjectDelegate;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;

import java.net.URL;

public class BasicProjectDelegate extends AbstractNodejsNewProjectDelegate {

    private static final String BASIC_PROJECT_TEMPLATE_PATH = "templates/nodejs_basic_project/"; //$NON-NLS-1$

    public BasicProjectDelegate() {
    }

    @Override
    public URL getProjectTemplateRootEntry() {
        // getEntry gives null when the folder is not packaged in the bundle.
        return NodejsToolsCorePlugin.getContext().getBundle().getEntry(BASIC_PROJECT_TEMPLATE_PATH);
    }

}
