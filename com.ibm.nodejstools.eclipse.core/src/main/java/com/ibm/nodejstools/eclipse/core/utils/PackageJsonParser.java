package com.ibm.nodejstools.eclipse.core.utils;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Reads the fields of a package.json file.
 */
public class PackageJsonParser {

    /**
     * @return the "main" field, or null if the file has none or cannot be read
     */
    public static String getMainFilePath(IFile packageJson) {
        // A missing or unreadable file gives null here too, because parse returns null and
        // getString accepts a null object.
        return getString(parse(packageJson), NodejsToolsConstants.MAIN_JS_FILE_ATTRIBUTE_NAME);
    }

    /**
     * @return the command of the named script in the "scripts" field, or null if there is none
     */
    public static String getScriptCommand(IFile packageJson, String scriptName) {
        JsonObject root = parse(packageJson);
        JsonValue scripts = root == null ? null : root.get(NodejsToolsConstants.SCRIPTS_ATTRIBUTE_NAME);
        // Only an object-valued "scripts" is searched; a string, array or null there gives null
        // instead of a failed cast.
        return scripts != null && scripts.isObject() ? getString(scripts.asObject(), scriptName) : null;
    }

    private static String getString(JsonObject object, String name) {
        JsonValue value = object == null ? null : object.get(name);
        // A non-string value, for example "main": 1, gives null just as a missing field does.
        return value != null && value.isString() ? value.asString() : null;
    }

    private static JsonObject parse(IFile packageJson) {
        // The file's own charset is used for decoding, and the reader closes the stream from
        // getContents on every path.
        try (Reader reader = new InputStreamReader(packageJson.getContents(), packageJson.getCharset())) {
            JsonValue root = Json.parse(reader);
            // A root that is valid JSON but not an object, such as an array, is treated as
            // unreadable.
            return root.isObject() ? root.asObject() : null;
        } catch (CoreException | IOException | RuntimeException e) {
            // Every failure is logged and turned into null, so callers never see an exception from
            // this class.
            NodejsToolsCorePlugin.logError("Unable to read " + packageJson.getFullPath(), e); //$NON-NLS-1$
            return null;
        }
    }
}
