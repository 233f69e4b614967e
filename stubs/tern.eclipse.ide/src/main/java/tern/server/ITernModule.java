/*
 * Stand-in for tern.java: a tern plugin or library, known by name.
 */
package tern.server;

public interface ITernModule {

	String getName();
}
