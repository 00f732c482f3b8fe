/*
 * Refreshes every project under MivaRex from a workbench action. runAction uses the current
 * selection only as a gate and to frame the run with started and finished messages, while
 * runWithProgress drops the cached data and hands the full project list to ElementOperations.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.ElementOperations;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Clears the cache and refreshes all projects known to MivaRex.
 */
public class RefreshAllWorkspacesAction extends BaseAction {
    private static Logger log = EclipsePlugin.getLogManager().getLogger(RefreshAllWorkspacesAction.class.toString());

    public RefreshAllWorkspacesAction(String title){
        super(title);
        this.setAsWorkspaceJob(true);
        this.setCancellable(true);
    }
    
    /**
     * With nothing selected this returns 0 and shows no messages. Otherwise it refreshes every
     * project under MivaRex, not only the selected ones.
     */
    @Override
    public synchronized int runAction(IProgressMonitor monitor) throws Exception {
        IProject[] projects = getProjects();
        if (projects.length == 0) {
            return 0;
        }
        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[]{getText()}));
        // Any exception from the refresh propagates out of runAction, so the finished message is
        // skipped when the refresh fails.
        runWithProgress(monitor);
        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[]{getText()}));
        return 1;
    }
    
    public void runWithProgress(IProgressMonitor monitor) throws Exception {
        log.debug("Refresh all projects known to MivaRex.");
        IProject[] projects = ResourcesManager.getAllProjectsUnderMivaRex();
        // clearCache runs before refreshProjects so the refresh does not start from entries cached
        // before this command.
        ResourcesManager.clearCache(true);
        ElementOperations elemOperations = new ElementOperations();
        elemOperations.refreshProjects(projects, monitor, true);
    }
    
    @Override
    protected boolean isValidForAction(StatusData statusData, IResource resource) {
        // Any status and resource pass, so no selected item is filtered out by its state.
        return true;
    }
}
