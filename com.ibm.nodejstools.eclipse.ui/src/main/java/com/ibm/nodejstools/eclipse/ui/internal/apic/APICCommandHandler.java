/*
 * Runs the API Connect CLI edit subcommand for the project picked in the workbench selection.
 * execute reads the current selection and, if its first element is an IProject, schedules a
 * background Job. The job creates an APICCLICommandLauncher for that project and calls execute
 * with the edit subcommand. The handler returns as soon as the job is scheduled, so success or
 * failure shows only in the job's returned status.
 */
package com.ibm.nodejstools.eclipse.ui.internal.apic;

import com.ibm.nodejstools.eclipse.core.utils.APICCLICommandLauncher;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The command handler that runs the API Connect edit command on the selected project
 * 
 */
public class APICCommandHandler extends AbstractHandler {

    /**
     * Passed unchanged as the subcommand argument of APICCLICommandLauncher.execute.
     */
    public static final String APIC_EDIT_SUBCOMMAND = "edit";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        // Nothing is scheduled for a selection that is not structured, an empty selection, or one
        // whose first element is not a project. Only the first element is used, so any other
        // selected projects are ignored.
        if (selection instanceof IStructuredSelection) {
            final IStructuredSelection sSelection = (IStructuredSelection)selection;
            Object selectionObject = sSelection.getFirstElement();
            
            if (selectionObject != null && selectionObject instanceof IProject) {
                
                final IProject project = (IProject)selectionObject;
                
                // The anonymous job captures the final project reference, so the launcher runs on
                // a job worker thread and not on the thread that invoked the handler.
                Job job = new Job(Messages.API_CONNECT_EDIT_COMMAND_JOB_NAME) {
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        
                        // Two units in total: one is marked worked before the launcher is built,
                        // and the other is handed to the launcher through newChild, so the
                        // launcher's own progress fills the second half.
                        SubMonitor progress = SubMonitor.convert(monitor, 2);
                        progress.beginTask(NLS.bind(Messages.API_CONNECT_EDIT_TASK_DESCRIPTION, project.getName()), 1);
                        
                        try {
                            progress.worked(1);
                            
                            APICCLICommandLauncher apicCommandLauncher = new APICCLICommandLauncher(project);
                            apicCommandLauncher.execute(APIC_EDIT_SUBCOMMAND, progress.newChild(1));
                            
                        } catch (CoreException e) {
                            // The job reports the error, which the platform logs and shows
                            return e.getStatus();
                        } finally {
                            // Close the initial progress monitor
                            progress.done();
                        }
                        
                        // The job reports OK once the launcher returns.
                        return Status.OK_STATUS;
                    }
                    
                };
                
                job.setName(Messages.API_CONNECT_EDIT_COMMAND_JOB_NAME);
                job.schedule();
                
                
            }
        }
        
        return null;
    }
    
}
