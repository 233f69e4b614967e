package com.ibm.nodejstools.eclipse.ui.internal.dialogs;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.WorkingDirectoryBlock;

/**
 * Implements the working directory for the Node.js run configuration 
 * 
 */
public class NodeWorkingDirectoryBlock extends WorkingDirectoryBlock {

    /**
     * Constructor for the block
     * 
     * @param workingDirectoryAttributeName
     *            attribute name to use to store the data
     */
    public NodeWorkingDirectoryBlock(String workingDirectoryAttributeName) {
        super(workingDirectoryAttributeName);
    }

    /**
     * Gets the project from the attribute
     */
    @Override
    protected IProject getProject(ILaunchConfiguration launchConfiguration) throws CoreException {
        // An empty string means no project is set. A read failure is logged and treated the same
        // way.
        String projectLocation = ""; //$NON-NLS-1$
        try {
            projectLocation = launchConfiguration.getAttribute(
                    NodejsToolsConstants.NODE_ATTR_APP_PROJECT, ""); //$NON-NLS-1$
        } catch (CoreException e) {
            NodejsToolsUIPlugin.logError(e.getLocalizedMessage());
        }
        
        if (!projectLocation.equals("")) { //$NON-NLS-1$
            // Only the last path segment is used as the project name, so "/ws/app" maps to the
            // project "app". A missing or closed project gives null.
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(new File(projectLocation).getName());
            if (project == null || !project.isAccessible()) {
                return null;
            }
            return project;
        }
        
        return null;
    }
    
    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        // The configuration must be set first, because the default working directory is derived
        // from its project.
        setLaunchConfiguration(configuration);
        try {
            String wd = configuration.getAttribute(NodejsToolsConstants.NODE_ATTR_RUN_WORKING_DIRECTORY, ""); //$NON-NLS-1$
            
            // First we set the default working directory, which is the project
            setDefaultWorkingDir();
            
            // Then we override with any already existing working directory
            if (!wd.equals("")) { //$NON-NLS-1$
                // A stored directory overrides the default. An empty value keeps the project
                // default.
                setOtherWorkingDirectoryText(wd);
            }

        } catch (CoreException e) {
            NodejsToolsUIPlugin.logError(e.getLocalizedMessage());
        }
    }

}
