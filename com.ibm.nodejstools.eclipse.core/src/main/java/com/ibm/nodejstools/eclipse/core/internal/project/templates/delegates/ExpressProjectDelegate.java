/*
 * Gives the Express project template folder from the core bundle, and adds one extra Tern module
 * name for projects made from it.
 */
package com.ibm.nodejstools.eclipse.core.internal.project.templates.delegates;

import com.ibm.nodejstools.eclipse.core.AbstractNodejsNewProjectDelegate;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;

import java.net.URL;

public class ExpressProjectDelegate extends AbstractNodejsNewProjectDelegate {

    private static final String EXPRESS_PROJECT_TEMPLATE_PATH = "templates/nodejs_express_project/"; //$NON-NLS-1$

    public ExpressProjectDelegate() {
    }

    @Override
    public URL getProjectTemplateRootEntry() {
        return NodejsToolsCorePlugin.getContext().getBundle().getEntry(EXPRESS_PROJECT_TEMPLATE_PATH);
    }

    @Override
    public String[] getAdditionalTernModules() {
        return new String[] { "node-express" }; //$NON-NLS-1$
    }

}
