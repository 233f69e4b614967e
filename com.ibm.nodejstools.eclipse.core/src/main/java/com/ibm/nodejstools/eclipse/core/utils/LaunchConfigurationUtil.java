package com.ibm.nodejstools.eclipse.core.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Helpers for the values stored in launch configurations, which may hold string variables such
 * as ${workspace_loc:/project/app.js}.
 */
public class LaunchConfigurationUtil {

    /**
     * Substitutes the string variables in the value; null stays null.
     */
    public static String resolveValue(String value) throws CoreException {
        if (value == null) {
            return null;
        }
        // Throws CoreException when the value names an undefined variable.
        return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(value);
    }

    /**
     * The workspace file at the location the value resolves to, or null when there is none.
     */
    public static IResource[] getResource(String value) {
        try {
            String location = resolveValue(value);
            if (location != null && !location.isEmpty()) {
                // getFileForLocation gives null for a location outside the workspace. The exists
                // check drops handles to files that are not on disk.
                IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(location));
                if (file != null && file.exists()) {
                    return new IResource[] { file };
                }
            }
        } catch (CoreException e) {
            // an unresolvable value maps to no resource
        }
        // null rather than an empty array is returned when there is no resource.
        return null;
    }
}
