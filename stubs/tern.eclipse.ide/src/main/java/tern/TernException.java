/*
 * Stand-in for tern.java: a failure of tern.
 */
package tern;

public class TernException extends Exception {

	private static final long serialVersionUID = 1L;

	public TernException(String message) {
		super(message);
	}
}
