/*
 * Runs an API Connect command-line call for a project. It finds the apic binary beside the default
 * Node.js runtime, on PATH, or behind a node symbolic link. It then runs the command through the
 * JSDT CLI support, giving the binary's folder and file name.
 */
package com.ibm.nodejstools.eclipse.core.utils;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.internal.apiconnect.APICCLICommand;
import com.ibm.nodejstools.eclipse.core.internal.nls.Messages;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.jsdt.js.cli.core.CLI;
import org.eclipse.wst.jsdt.js.cli.core.CLICommand;
import org.eclipse.wst.jsdt.js.cli.core.CLIResult;

public class APICCLICommandLauncher {

    IProject project;

    public APICCLICommandLauncher(IProject project) {
        this.project = project;
    }

    public CLIResult execute(String command, IProgressMonitor monitor)
            throws CoreException {
        final String apicFullPath = NodejsToolsCoreUtil.findCommandBinaryPath(APICCLICommandLauncher.getAPIConnectFileName());

        // findCommandBinaryPath itself throws when no Node.js runtime is set; a null here means
        // the binary was not found in any place it looks.
        if (apicFullPath == null) {

            throw new IllegalStateException(NLS.bind(Messages.ERROR_BINARY_NOT_FOUND, APICCLICommandLauncher.getAPIConnectFileName(), NodejsToolsConstants.NODE_APIC));
        }

        final Path apicPath = Paths.get(apicFullPath);
        final CLICommand cliCommand = new APICCLICommand(apicPath.getParent().toString(), getAPIConnectFileName(), command, null, null);
        final CLI cli = new CLI(project, null, cliCommand);

        return cli.execute(monitor);
    }

    /**
     * The Windows check is Platform.getOS() starting with "win"; every other OS gets the plain
     * binary name.
     */
    public static String getAPIConnectFileName() {
        if (NodejsToolsCoreUtil.isWindows()) {
            return NodejsToolsConstants.NODE_APIC_CMD;
        }
        return NodejsToolsConstants.NODE_APIC;

    }

}
