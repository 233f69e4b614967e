/*
 * Stand-in for the JSDT CLI runner: a command of a command-line tool, such as "apic edit".
 */
package org.eclipse.wst.jsdt.js.cli.core;

public class CLICommand {

	private final String toolName;
	private final String commandName;
	private final String subCommand;
	private final String[] options;

	public CLICommand(String toolName, String commandName, String subCommand, String[] options) {
		this.toolName = toolName;
		this.commandName = commandName;
		this.subCommand = subCommand;
		this.options = options;
	}

	/**
	 * The command as typed with the tool on PATH; it labels the process that runs it.
	 */
	public String getLabel() {
		StringBuilder label = new StringBuilder(toolName).append(' ').append(commandName);
		if (subCommand != null) {
			label.append(' ').append(subCommand);
		}
		if (options != null) {
			for (String option : options) {
				label.append(' ').append(option);
			}
		}
		return label.toString();
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
