/*
 * Command line for a CLI tool whose printed form starts with a tool directory. toString joins the
 * directory with a separator and then the text from the base CLICommand.
 */
package com.ibm.nodejstools.eclipse.core.internal.apiconnect;

import java.io.File;

import org.eclipse.wst.jsdt.js.cli.core.CLICommand;

public class APICCLICommand extends CLICommand {

    private String toolPath;

    public APICCLICommand(String toolPath, String toolName, String commandName, String subCommand, String[] options) {
        super(toolName, commandName, subCommand, options);
        this.toolPath = toolPath;
    }

    public String getToolPath() {
        return this.toolPath;
    }

    public void setToolPath(String toolPath) {
        this.toolPath = toolPath;
    }

    /**
     * Adds a separator only when it is missing, so "/opt/tool" and "/opt/tool/" both give
     * "/opt/tool/" followed by the base command text. A null toolPath throws NullPointerException
     * at endsWith.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        String toolPath = this.getToolPath();
        if (!toolPath.endsWith(File.separator)) {
            toolPath += File.separator;
        }
        builder.append(toolPath);
        builder.append(super.toString());
        return builder.toString();
    }
}
