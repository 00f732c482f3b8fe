/*
 * Merges into the workspace the version that the history page's selected transaction holds for the
 * file the page shows. run finds the transaction version whose element id equals the file's synced
 * element id and passes it with the file to MergeOperations. It then refreshes each resource the
 * merge reports, framing the work with started and finished status messages.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.MergeOperations;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;

/**
 * Action to merge a specific version of a file (from the history view) to the workspace.
 */
public class MergeFromAction extends Action
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    /**
     * Set only by the history-page constructor; run reads it to get both the transaction and the
     * file.
     */
    private MivaRexHistoryPage historyPage;

    public MergeFromAction(MivaRexHistoryPage historyPage)
    {
        this.historyPage = historyPage;
    }

    /**
     * Sets only the title; historyPage stays null with this constructor.
     */
    public MergeFromAction(String title)
    {
        super(title);
    }

    @Override
    public void run()
    {
        Transaction selectedTransaction = historyPage.getSelectedTransactionData();
        Object selectedResource = historyPage.getInput();
        // Input that is not a workspace resource ends the run before any status message.
        if (!(selectedResource instanceof IResource))
        {
            return;
        }
        IResource resource = (IResource) selectedResource;

        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { getText() }));
        MergeOperations mergeOperations = new MergeOperations(false);
        List<IResource> resourcesToRefresh = new ArrayList<IResource>();
        ResourcesManager resourcesManager = ResourcesManager.getInstance();
        StatusData statusData = resourcesManager.getResourceStatus(resource);
        // Stays null if no version in the transaction carries the element's id, and that null is
        // what merge then gets.
        TransactionVersion resourceVersion = null;
        // Find the version of the selected element within the transaction
        for (TransactionVersion tv : selectedTransaction.getVersions())
        {
            // Ids are compared as long values, because == on two boxed Long objects would test
            // identity, not value.
            if (tv.getEid().longValue() == statusData.getElementSyncInfo().getId().longValue())
            {
                resourceVersion = tv;
                break;
            }
        }
        try
        {
            mergeOperations.merge(new IResource[] { resource }, resourceVersion, new ArrayList(), resourcesToRefresh);
        }
        catch (OperationCanceledException e)
        {
            // A cancel returns without refreshing and without the finished message.
            return;
        }

        if (resourcesToRefresh.size() > 0)
        {

            // Refreshing all resources in the list of merges
            for (IResource r : resourcesToRefresh)
            {
                try
                {
                    // A fresh NullProgressMonitor is used since this action has no monitor; a
                    // failed refresh is printed and the rest still run.
                    r.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
                }
                catch (CoreException e)
                {
                    e.printStackTrace();
                }
            }
        }
        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));
    }

}
