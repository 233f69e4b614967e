/*
 * Stand-in for tern.java: the names of the tern plugins.
 */
package tern.server;

public enum TernPlugin {
	jshint("jshint"); //$NON-NLS-1$

	private final String name;

	TernPlugin(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
