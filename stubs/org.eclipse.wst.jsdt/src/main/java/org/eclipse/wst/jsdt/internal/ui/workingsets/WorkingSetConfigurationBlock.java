/*
 * Stand-in for JSDT UI: adds an element to working sets through the platform's working-set
 * manager.
 */
package org.eclipse.wst.jsdt.internal.ui.workingsets;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;

public class WorkingSetConfigurationBlock {

	public static void addToWorkingSets(IAdaptable element, IWorkingSet[] workingSets) {
		PlatformUI.getWorkbench().getWorkingSetManager().addToWorkingSets(element, workingSets);
	}
}
