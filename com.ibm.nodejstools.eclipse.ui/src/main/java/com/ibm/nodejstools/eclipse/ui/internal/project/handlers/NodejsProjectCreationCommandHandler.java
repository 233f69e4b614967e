/*
 * Opens the new Node.js project wizard when its command runs, passing null for both arguments of
 * the wizard's run call.
 */
package com.ibm.nodejstools.eclipse.ui.internal.project.handlers;

import com.ibm.nodejstools.eclipse.ui.internal.action.OpenNewNodeProjectWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class NodejsProjectCreationCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// run the New project wizard
        OpenNewNodeProjectWizard ProjectWizard = new OpenNewNodeProjectWizard();
        ProjectWizard.run(null, null);
		// Handler results are reserved and must be null.
		return null;
	}
}
