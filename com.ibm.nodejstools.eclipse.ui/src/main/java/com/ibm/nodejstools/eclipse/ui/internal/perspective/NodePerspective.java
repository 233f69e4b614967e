package com.ibm.nodejstools.eclipse.ui.internal.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective factory for Node.js development.
 */
public class NodePerspective implements IPerspectiveFactory {

	/** 
	 * Creates the initial layout, which is left empty.
	 */
	public void createInitialLayout(final IPageLayout layout) {
	}
}
