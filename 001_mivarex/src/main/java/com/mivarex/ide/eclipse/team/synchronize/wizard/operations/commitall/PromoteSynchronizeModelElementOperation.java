/*
 * Promotes selected files and folders, then refreshes their cached status. The public
 * three-argument performOperation groups the selection by workspace and calls the protected
 * four-argument form for each group. That form asks for an issue number when the workspace needs
 * one, then calls promote. promote builds the command and answers change-package gap and merge
 * prompts through dialogs. It may rerun once with spanning-gap or contain-all-changes set. After
 * each successful group, the resources and their unbacked ancestors are refreshed through
 * ResourcesManager.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard.operations.commitall;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.promote.PromoteCommand;
import com.mivarex.commons.commands.promote.PromoteCommandBuilder;
import com.mivarex.commons.commands.promote.PromoteResultConsumerAdaptor;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;
import com.mivarex.ide.eclipse.team.synchronize.ISynchronizeElementFilter;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.BaseSynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;

public class PromoteSynchronizeModelElementOperation extends BaseSynchronizeModelElementOperation {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    /**
     * Unlike the other operations, the id and title come from the caller, and no description is
     * passed.
     */
    public PromoteSynchronizeModelElementOperation(String id, String title) {
        super(id, title, null, null);
    }

    public ISynchronizeElementFilter getFilter() {
        // A new filter object is built on every call. Files and folders pass whenever status data
        // exists and allows promotion, whatever their modified, external or missing flags say.
        return new ISynchronizeElementFilter() {
            public boolean select(ISynchronizeModelElement modelElement, StatusData data) {
                int type = modelElement.getResource().getType();
                if (type != IResource.FILE && type != IResource.FOLDER)
                    return false;
                if (data != null && data.isPromoteAllowed()) {
                    return true;
                }
                return false;
            }

        };

    }

    @Override
    public void performOperation(IResource[] selection, String comment, IProgressMonitor monitor) throws Exception {
        // An empty selection returns before any logging, grouping or command.
        if (selection.length == 0)
            return;

        EclipsePlugin.logInfo(" PromoteSynchronizeModelElementOperation -- performOperation ");
        // Each workspace's resources are promoted separately, and HashMap iteration order decides
        // which workspace runs first.
        HashMap<WorkspaceFullInfo, List<IResource>> resourcesByWorkspace = MivaRexTeamSubscriber.getInstance().groupByWorkspace(selection);

        for (Map.Entry<WorkspaceFullInfo, List<IResource>> entry : resourcesByWorkspace.entrySet()) {
            WorkspaceFullInfo wsInfo = entry.getKey();
            List<IResource> wsResources = entry.getValue();
            IResource[] resourceArray = wsResources.toArray(new IResource[wsResources.size()]);

            int status = performOperation(resourceArray, wsInfo, comment, monitor);
            // The first failing workspace stops the loop with an exception naming this operation's
            // title. Workspaces already processed stay promoted and refreshed, and later ones are
            // not attempted.
            if (status != 0) {
                throw new Exception(EclipsePlugin.getString(Messages.OPERATION_FAILED, new String[] { getTitle() }));
            }

            // Parents are walked only up to the project of the group's first resource.
            List<IResource> affectedResources = getAffectedResources(resourceArray, resourceArray[0].getProject());

            IResource[] resources = affectedResources.toArray(new IResource[affectedResources.size()]);

            ResourcesManager rManager = ResourcesManager.getInstance();
            rManager.updateResourcesStatus(resources, monitor, Depth.ZERO);
        }

    }

    /**
     * Collects each selected resource plus every ancestor that is not backed, stopping at the
     * given project (compared by reference), at a backed ancestor, or at a null parent. For
     * example, with /p/a/b/x.txt selected and a and b unbacked, the list is x.txt, b, a. A sibling
     * /p/a/b/y.txt then adds only y.txt, because contains filters out repeated parents.
     */
    private List<IResource> getAffectedResources(IResource[] selectedResources, IProject presentProject) {
        ResourcesManager rManager = ResourcesManager.getInstance();
        ArrayList<IResource> resourceList = new ArrayList<IResource>();
        for (int i = 0; i < selectedResources.length; i++) {
            resourceList.add(selectedResources[i]);
            IResource parent = selectedResources[i].getParent();
            while (parent != null && parent != presentProject && !rManager.getResourceStatus(parent, false).isBacked()) {
                if (!resourceList.contains(parent)) {
                    resourceList.add(parent);
                }
                parent = parent.getParent();
            }
        }
        return new ArrayList<IResource>(resourceList);
    }

    @Override
    protected int performOperation(IResource[] resources, WorkspaceFullInfo wsi, String comment, IProgressMonitor monitor) throws Exception {
        // A null issue number aborts with PROMOTE_CANCEL_MESSAGE before any command runs. An empty
        // string means no issue is needed.
        String issueNumber = getIssueNumber(wsi);
        if (issueNumber == null)
            throw new Exception(Messages.PROMOTE_CANCEL_MESSAGE);
        int exitCode = promote(wsi, resources, issueNumber, comment, monitor);
        return exitCode;
    }

    private int promote(WorkspaceFullInfo wsInfo, IResource[] resources, String issueNumber, String comment, IProgressMonitor monitor) {
        int status = 0;
        // The task is sized by the raw array length, before duplicates are removed.
        monitor.beginTask(Messages.PROMOTE_ELEMENTS, resources.length);

        List<IResource> selectedResources = new ArrayList<IResource>(new HashSet<IResource>(Arrays.asList(resources)));
        selectedResources = removeResourcesWithEqualsPath(selectedResources);
        
        String[] elementsToPromote = ResourceUtilities.getResourcePaths(selectedResources);
        if (issueNumber == null)
            return -1;
        
        NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(wsInfo);
        
        PromoteCommand promoteCommand = PromoteCommandBuilder.getInstance().newCommand().setComment(comment).forElements(elementsToPromote).showProgress();
        // An empty issue number leaves the command without issues, which matches the empty string
        // returned when the workspace does not require one.
        if (issueNumber != null && issueNumber.length() > 0) {
            promoteCommand.forIssues(new String[] { issueNumber });
        }
        
        // Index 0 records that the user accepted a spanning promote across a change-package gap,
        // and index 1 that they accepted a merge. The consumer callbacks set these flags during
        // the first exec.
        final boolean[] cpk = new boolean[2];
        
        // Every progress line is kept here with a newline, so the whole run can be shown again as
        // one message after exec returns.
        final StringBuffer progressPromote = new StringBuffer();
        
        final StringBuffer taskID = new StringBuffer();
        
        // The dialogs raised in these callbacks only record the user's answers; the retry decision
        // is made after exec returns.
        PromoteResultConsumerAdaptor resultConsumer = new PromoteResultConsumerAdaptor() {

            public void changePackageGapMergeRequired() {
                String cpkMergeMessage = Messages.PROMOTE_SYNCH_MESSAGE_2;
                boolean mergeRequiredAccepted = MessageHandler.showUserYesNoDialog(cpkMergeMessage, Messages.PROMOTE, Messages.ERROR);
                if (mergeRequiredAccepted) {
                    cpk[1] = true;
                }
            }

            public void changePackageGapRequired(String filesWithCPKGap) {
                // prompt the user before performing a spanning promote
                String cpkGapMessage = EclipsePlugin.getString(Messages.CPK_GAP_REQUIRED_WARNING, new String[] { filesWithCPKGap });
                boolean cpkGapAccepted = MessageHandler.showUserYesNoDialog(cpkGapMessage, Messages.PROMOTE, Messages.ERROR);
                if (cpkGapAccepted) {
                    cpk[0] = true;
                }
            }
            
            public void mergeRequired(String msg) {
                MessageHandler.showErrorMessage(msg);
            }
            
            public void consumeError(String errorMessage) {
                MessageHandler.showErrorMessage(errorMessage);
            }

            public void showProgress(String progress) {
                progressPromote.append(progress + "\n");
                MessageHandler.showSuccessMessage(progress);
            }

            public void taskId(String output) {
                taskID.append(output);
            }
        };

        status = executor.exec(monitor, Messages.PROMOTE_ELEMENTS, promoteCommand, resultConsumer, true, taskID);
        
        MessageHandler.showSuccessMessage(progressPromote.toString());

        // A retry happens only when the first run failed and the user agreed to something. If both
        // were accepted, the spanning-gap retry wins and contain-all-changes is not set. The retry
        // reuses the same command and consumer with the extra flag set, and its status replaces
        // the first one.
        if (status != 0 && cpk[0]) {
            promoteCommand.setSpanningGap(true);
            status = executor.exec(monitor, promoteCommand, resultConsumer);
        } else if (status != 0 && cpk[1]) {
            promoteCommand.setContainAllChanges(true);
            status = executor.exec(monitor, promoteCommand, resultConsumer);
        }
        return status;
    }

    /**
     * Returns an empty string when the workspace needs no issue number. Otherwise it prompts with
     * the tree name in the message and as context, and returns what MessageHandler.getIssueNumber
     * gives back, which may be null.
     */
    private String getIssueNumber(WorkspaceFullInfo wInfo) {
        if (!WorkspaceInformationOperations.isIssueNumberRequired(wInfo))
            return ""; //$NON-NLS-1$
        String message = EclipsePlugin.getString(Messages.ENTER_ISSUE_NUMBER, new String[] { wInfo.getTreeName() });
        String contextInfo = wInfo.getTreeName();
        return MessageHandler.getIssueNumber(wInfo, message, contextInfo);
    }

}
