/*
 * Gives the Loopback project template folder from the core bundle, and two extra Tern module names
 * for projects made from it.
 */
package com.ibm.nodejstools.eclipse.core.internal.project.templates.delegates;

import com.ibm.nodejstools.eclipse.core.AbstractNodejsNewProjectDelegate;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;

import java.net.URL;

public class LoopbackProjectDelegate extends AbstractNodejsNewProjectDelegate {

    private static final String LOOPBACK_PROJECT_TEMPLATE_PATH = "templates/nodejs_loopback_project/"; //$NON-NLS-1$

    public LoopbackProjectDelegate() {
    }

    @Override
    public URL getProjectTemplateRootEntry() {
        return NodejsToolsCorePlugin.getContext().getBundle().getEntry(LOOPBACK_PROJECT_TEMPLATE_PATH);
    }

    @Override
    public String[] getAdditionalTernModules() {
        return new String[] { "node-express", "loopback" }; //$NON-NLS-1$ //$NON-NLS-2$
    }

}
