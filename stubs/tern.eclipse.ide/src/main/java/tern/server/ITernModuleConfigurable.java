/*
 * Stand-in for tern.java: a tern module with options.
 */
package tern.server;

import com.eclipsesource.json.JsonObject;

public interface ITernModuleConfigurable extends ITernModule {

	JsonObject getOptions();
}
