/*
 * Removes the selected resources from an issue with one remove command per project. runAction
 * groups the selected projects by workspace, asks once per workspace for its issue number, and
 * then calls removeFiles for each workspace's projects with that number. removeFiles turns each
 * project's share of the resources into a RemoveCommand and runs it through that project's
 * executor, showing error output to the user.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.cpkremove.RemoveCommand;
import com.mivarex.commons.commands.cpkremove.RemoveCommandBuilder;
import com.mivarex.commons.commands.cpkremove.RemoveResultConsumerAdaptor;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class RemoveFromIssueAction extends BaseAction {
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
    
    public RemoveFromIssueAction(String title) {
        super(title);
        this.setCancellable(true);
    }
    
    @Override
    public int runAction(IProgressMonitor monitor) throws Exception {
        
        IProject[] projects = getProjects();
        if (projects.length == 0) {
            return 0;
        }
        
        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[]{getText()}));
        
        //build resources
        List<IResource> allSelectedResources = new ArrayList<IResource>(new HashSet<IResource>(getSelectedResources()));
 
        //get issue, if available
        String issueNumber = "";
        // groupByWS and projectsByWS get their keys together, so each workspace of a selected
        // project has an entry in both; for example P1 and P2 in workspace W1 and P3 in W2 give W1
        // with P1 and P2, and W2 with P3.
        Map<WorkspaceFullInfo, Set<IResource>> groupByWS = new HashMap<WorkspaceFullInfo, Set<IResource>>();
        Map<WorkspaceFullInfo, List<IProject>> projectsByWS = new HashMap<WorkspaceFullInfo, List<IProject>>();
        for (int ii = 0; ii < projects.length; ii++) {
            // Projects are keyed by the WorkspaceFullInfo returned for them, so grouping relies on
            // that type's equals and hashCode.
            WorkspaceFullInfo wsfi = WorkspaceInfoManager.getInstance().getWorkspaceInfo(projects[ii]);
            if (!groupByWS.containsKey(wsfi)) {
                groupByWS.put(wsfi, new HashSet<IResource>());
                projectsByWS.put(wsfi, new ArrayList<IProject>());
            }
            projectsByWS.get(wsfi).add(projects[ii]);
        }
        // The deduplicated resources are passed along with the map whose keys are the workspaces
        // found above.
        ResourceUtilities.groupResourcesByWorkspaces(allSelectedResources, groupByWS);
        // Each workspace keeps its own issue number, which is used for that workspace's projects.
        Map<WorkspaceFullInfo, String> issuesByWS = new HashMap<WorkspaceFullInfo, String>();
        for (Iterator iit = groupByWS.keySet().iterator(); iit.hasNext();) {
            WorkspaceFullInfo key = (WorkspaceFullInfo)iit.next();
            //get issue
            issueNumber = BaseAction.getIssueNumber(key);
            // A null issue number stops the whole command before any remove command runs,
            // returning 0 without the finished message, even though the started message was
            // already shown.
            if (issueNumber == null) {
                return 0;
            }
            issuesByWS.put(key, issueNumber);
        }
        
        if (issueNumber == null) {
            return 0;
        }
        
        // In the example above this calls removeFiles twice, once with P1 and P2 and the number
        // given for W1, once with P3 and W2's number; workspace order follows HashMap iteration.
        for (Map.Entry<WorkspaceFullInfo, List<IProject>> entry : projectsByWS.entrySet()) {
            List<IProject> wsProjects = entry.getValue();
            removeFiles(monitor, wsProjects.toArray(new IProject[wsProjects.size()]), allSelectedResources,
                    issuesByWS.get(entry.getKey()));
        }
        
        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[]{getText()}));
        return 1;
        
    }
    
    @Override
    public boolean isValidForAction(StatusData statusData, IResource resource) {
        //anyone can remove from an issue
        return true;
        
    }
    
    /**
     * Each project gets its own command holding only the resource paths that belong to that
     * project. The exit status is only logged; error output is shown.
     */
    public void removeFiles(IProgressMonitor monitor, IProject[] projects, List<IResource> resources,
            String issueNumber) throws Exception {
        //group files by projects
        for (int i = 0; i < projects.length; i++) {
            IProject project = projects[i];
            
            //get selected project resources/paths
            String[] resourcePaths = ResourceUtilities.getResourcePaths(resources, project);
            
            //build command
            RemoveCommand removeCommand = RemoveCommandBuilder.getInstance().newCommand()
                    .setElementsToAdd(resourcePaths).showProgress();
            
            // A null or empty number leaves the command without an issue.
            if (!StringUtils.isEmpty(issueNumber)) {
                removeCommand.forIssues(new String[]{issueNumber});
            }
            
            //build custom consumer
            RemoveResultConsumerAdaptor removeConsumer = new RemoveResultConsumerAdaptor() {
                // Only forwards to the adaptor, so added elements are handled as the base class
                // does.
                public void elementAdded(String output) {
                    super.elementAdded(output);
                }
                
                // Error output is logged and shown to the user.
                public void consumeError(String errorMessage) {
                    //log error output
                    log.debug("errorMessage:" + errorMessage);
                    MessageHandler.showErrorMessage(errorMessage);
                }

                // A failed run reports its error output with the exit code.
                public void consumeError(String errorMessage, int exitCode) {
                    // The exit code is dropped; a failed run is reported the same way as plain
                    // error output.
                    consumeError(errorMessage);
                }
            };
            
            //execute command
            NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(project);
            // A new executor context is fetched for each project, so every command runs in the
            // context of the project its paths came from; the returned status does not stop the
            // loop.
            int status = executor.exec(monitor, removeCommand, removeConsumer);
            log.debug("status:" + status);
            
        }
    }
}
