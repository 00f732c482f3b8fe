/*
 * Merges the selected overlapped or underlapped elements as a background job and brackets the work
 * with started and finished status messages. runAction checks that the first project's workspace
 * path exists, then runWithProgress removes duplicates from the selection. It refuses a multi-file
 * merge when the merge tool preference is "Eclipse", hands the files to MergeOperations, and
 * refreshes each resource the merge reports. isValidForAction admits only elements that are
 * overlapped or underlapped and not stranded.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.operations.MergeOperations;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public class MergeAction extends BaseAction
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    /**
     * Merges the selected overlapped or underlapped elements.
     * 
     * @param title
     */
    public MergeAction(String title)
    {
        super(title);
        // Set in the constructor, so every run of this action goes to a background job.
        setAsBackgroundJob(true);
    }

    @Override
    public synchronized int runAction(IProgressMonitor monitor)
    {
        IProject[] projects = getProjects();
        if (projects.length == 0)
        {
            return 0;
        }
        // Only the first project's workspace is checked, even if the selection spans several
        // projects.
        WorkspaceFullInfo wsfi = WorkspaceInfoManager.getInstance().getWorkspaceInfo(projects[0]);
        // A missing workspace directory throws NotInWorkspaceException before any status message
        // appears.
        if (!wsfi.getPath().exists())
        {
            throw new NotInWorkspaceException(Messages.INVALID_WORKSPACE_PATH);
        }

        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { getText() }));
        runWithProgress(monitor, projects[0]);
        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));
        // Returns 1 after any completed call, including when runWithProgress stopped early on the
        // warning or a cancel.
        return 1;
    }

    public void runWithProgress(final IProgressMonitor monitor, IProject project)
    {
        IPreferenceStore store = EclipsePlugin.getDefault().getPreferenceStore();
        String acMergeGui = store.getString("mivarex.text.label.merge");
        // Passing through a HashSet drops duplicate resources, but their selection order is not
        // kept.
        ArrayList<IResource> selectedResources = new ArrayList<IResource>(new HashSet<IResource>(getSelectedResources()));
        // Eclipse Merge doesn't support merging of more than one
        // file at a time.

        if (acMergeGui.equals("Eclipse") && selectedResources.toArray().length > 1)
        {
            // With the preference at "Eclipse", two or more distinct resources stop the merge and
            // the error goes to both a dialog and the status line; one resource passes.
            String errorMessage = Messages.MERGE_WARNING_MSG;
            MessageHandler.showErrorMessage(errorMessage);
            MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.MIVAREX_ERROR_LABEL, new String[] { errorMessage }));
            return;
        }

        MergeOperations mergeOperations = new MergeOperations(false);
        // Gets every selected project, while the workspace check above used only the first.
        mergeOperations.setProjects(getProjects());

        List<IResource> resourcesToRefresh = new ArrayList<IResource>();
        try
        {
            // A null version is passed; merge fills resourcesToRefresh, and the empty list
            // argument is not read afterwards.
            mergeOperations.merge(selectedResources.toArray(new IResource[selectedResources.size()]), null, new ArrayList(), resourcesToRefresh);
        }
        catch (OperationCanceledException e)
        {
            // A cancel ends the run without refreshing anything already merged or re-enabling the
            // toolbar.
            e.printStackTrace();
            return;
        }

        if (resourcesToRefresh.size() > 0)
        {

            // Refreshing all resources in the list of merges
            for (IResource resource : resourcesToRefresh)
            {
                try
                {
                    // DEPTH_ZERO refreshes each resource alone; a failure is printed and the loop
                    // goes on with the rest.
                    resource.refreshLocal(IResource.DEPTH_ZERO, monitor);
                }
                catch (CoreException e)
                {
                    e.printStackTrace();
                }
            }
            // Re-enabled only when at least one resource was reported for refresh.
            ElementOperations.enableMivaRexToolbar(true, this.getSelectedResources(), getSelection());
        }
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection sel)
    {
        super.selectionChanged(part, sel);
    }

    @Override
    public boolean isValidForAction(StatusData statusData, IResource resource)
    {
        // A null selection list rules the action out before the status is looked at.
        ArrayList<?> list = getSelectedResources();
        if (list == null)
        {
            return false;
        }
        // An overlapped element that is not stranded qualifies; a stranded overlap, or a null
        // status, does not.
        if (statusData != null && (!statusData.isInStatus(ElementStatus.STRANDED)) && (statusData.isOverlap() || statusData.isUnderlap()))
        {
            return true;
        }
        return false;
    }
}
