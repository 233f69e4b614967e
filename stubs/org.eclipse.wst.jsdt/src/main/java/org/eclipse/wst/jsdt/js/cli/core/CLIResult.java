/*
 * Stand-in for the JSDT CLI runner: how a command ended.
 */
package org.eclipse.wst.jsdt.js.cli.core;

public class CLIResult {

	private final int exitValue;

	public CLIResult(int exitValue) {
		this.exitValue = exitValue;
	}

	public int getExitValue() {
		return exitValue;
	}
}
