/*
 * Refreshes a chosen set of projects through ElementOperations, along two paths that share one
 * static helper. runAction refreshes the projects from the current selection with the clear-all
 * flag set. refreshSelectedProjects lets other code refresh a given array in a background
 * workspace job shown in a progress dialog, with the flag cleared and errors reported as messages
 * rather than thrown.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.ElementOperations;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Refreshes the selected projects.
 */
public class RefreshSelectedWorkspacesAction extends BaseAction {
    private static Logger log = EclipsePlugin.getLogManager().getLogger(RefreshSelectedWorkspacesAction.class.toString());
    
    public RefreshSelectedWorkspacesAction(String title) {
        super(title);
        this.setAsWorkspaceJob(true);
    }
    
    @Override
    public synchronized int runAction(final IProgressMonitor monitor) throws Exception {
        if (getProjects().length == 0) {
            return 0;
        }
        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[]{getText()}));
        // Passes true as clearAll; refreshSelectedProjects passes false, and ElementOperations
        // receives the flag unchanged.
        runWithProgress(monitor, getProjects(), true);
        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[]{getText()}));
        return 1;
    }
    
    /**
     * Static so the anonymous job in refreshSelectedProjects can call it without an action
     * instance.
     */
    private static void runWithProgress(IProgressMonitor monitor, IProject[] projects,
            boolean clearAll) throws Exception {
        log.debug("Refresh selected projects.");
        ElementOperations elemOperations = new ElementOperations();
        elemOperations.refreshProjects(projects, monitor, clearAll);
    }
    
    @Override
    protected boolean isValidForAction(StatusData statusData, IResource resource) {
        // check all items
        return true;
    }
    
    public static void refreshSelectedProjects(final IProject[] projects, final Shell shell,
            String text) {
        // An empty array schedules no job and opens no dialog.
        if (projects.length == 0) {
            return;
        }
        
        WorkspaceJob job = new WorkspaceJob(text) {
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                try {
                    // OperationCanceledException and NotInSystemPathException end the job quietly;
                    // any other failure is shown as an error message instead of failing the job.
                    runWithProgress(monitor, projects, false);
                } catch (OperationCanceledException e) {
                    // report nothing
                } catch (NotInSystemPathException e) {
                    // report nothing
                } catch (Exception e) {
                    MessageHandler.showErrorMessage(e.getMessage());
                }
                // OK is returned in every case, so the job framework never shows its own error
                // dialog for this job.
                return Status.OK_STATUS;
            }
        };
        IWorkbench wb = PlatformUI.getWorkbench();
        IProgressService ps = wb.getProgressService();
        // showInDialog must be registered before schedule so the dialog opens when the job starts
        // running.
        ps.showInDialog(shell, job);
        job.schedule();
    }
}
