/*
 * Stand-in for tern.java: hands out the repository of tern modules.
 */
package tern.eclipse.ide.core;

import tern.eclipse.ide.internal.core.TernRepositoryManager;

public class TernCorePlugin {

	private static final TernRepositoryManager REPOSITORY_MANAGER = new TernRepositoryManager();

	public static TernRepositoryManager getTernRepositoryManager() {
		return REPOSITORY_MANAGER;
	}
}
