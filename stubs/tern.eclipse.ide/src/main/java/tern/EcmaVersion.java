/*
 * Stand-in for tern.java: the ECMAScript versions a tern project can be set to.
 */
package tern;

public enum EcmaVersion {
	ES5(5), ES6(6), ES7(7);

	private final int version;

	EcmaVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Null for a number that is no known version.
	 */
	public static EcmaVersion get(int version) {
		for (EcmaVersion ecmaVersion : values()) {
			if (ecmaVersion.version == version) {
				return ecmaVersion;
			}
		}
		return null;
	}
}
