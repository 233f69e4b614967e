package com.ibm.nodejstools.eclipse.ui.internal;

/**
 * IBM Node.js Tools help context IDs which must match the ones in the plugin.xml
 * file.
 */
public interface NodejsToolsHelpContexts {

    /**
     * New Node.js Project wizard help ID
     */
    public static final String NEW_NODEJS_PROJECT = "new.nodejs.project"; //$NON-NLS-1$
}
