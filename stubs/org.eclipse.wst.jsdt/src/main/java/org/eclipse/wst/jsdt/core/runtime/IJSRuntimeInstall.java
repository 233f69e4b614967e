/*
 * Stand-in for JSDT core: an installed JavaScript runtime, such as a node executable.
 */
package org.eclipse.wst.jsdt.core.runtime;

import java.io.File;

public interface IJSRuntimeInstall {

	File getInstallLocation();
}
