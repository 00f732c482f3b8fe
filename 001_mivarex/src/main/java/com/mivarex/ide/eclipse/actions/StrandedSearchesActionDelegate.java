/*
 * Searches for stranded elements. The constructor wires a SearchActionExecute whose status command
 * asks only for the STRANDED state and whose search covers whole workspaces only. The searcher
 * runs the default search and then, for each result, asks CatProcess for the element's file name
 * in the workspace's tree. It writes that name into the StatusData's sync info in place of the
 * location the status command reported.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.common.process.CatProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.commons.commands.status.StatusCommand;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.StatusData;

import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stranded Searches  action handler.
 * 
 */

public class StrandedSearchesActionDelegate extends AbstractSearchActionDelegate {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    /**
     * Builds on the default status command for the STRANDED state, then chains
     * setRecursive(false), forElements() and setForAllElements(true) and returns the result.
     */
    private static final class MySearchActionStatusCommandBuilder extends SearchActionExecute.DefaultSearchActionStatusCommandBuilder {
        private MySearchActionStatusCommandBuilder() {
            super(new ElementState[] { ElementState.STRANDED });
        }
        @Override
        public StatusCommand createStatusCommand(WorkspaceFullInfo wsi, String[] selectedPaths) {
            return
                super.createStatusCommand(wsi, selectedPaths)
                    .setRecursive(false)
                    .forElements()
                    .setForAllElements(true)
                    ;
        }
    }

    public StrandedSearchesActionDelegate() {
        // The anonymous SearchActionExecute subclass sets entireWorkspaceOnly to true in an
        // instance initializer, which runs right after the SearchActionExecute constructor.
        super(new SearchActionExecute
                (Messages.SEARCH_STRANDED_ELEMENT,
                 Constants.STRANDED_SEARCH_STRING,
                 new SearchActionExecute.DefaultSearcher(new MySearchActionStatusCommandBuilder()) {
                     /* For search stranded we need to update the location of the elements
                     in the statusData items to the actual location(from Cat command status  --> return version ) and not
                     as in stat.
                     */
                    @Override
                     public Map<WorkspaceFullInfo, ? extends Iterable<StatusData>> search(IResource[] entireSelectedResources, boolean entireWorkspace, boolean timestampOptimization, IProgressMonitor monitor) {
                        // The caller's entireWorkspace flag is not passed on; the default search
                        // always receives false here, and its result map is then updated in place
                        // and returned.
                        Map<WorkspaceFullInfo, ? extends Iterable<StatusData>> res = super.search(entireSelectedResources, false, timestampOptimization, monitor);
                        for(Map.Entry<WorkspaceFullInfo,? extends Iterable<StatusData>> entry : res.entrySet()) {
                            WorkspaceFullInfo wsi = entry.getKey();
                            for (StatusData statusData : entry.getValue()) {
                                // One CatProcess is created per result, and the file name is
                                // looked up by tree name and element id.
                                CatProcess catProcess = new CatProcess();
                                String eid = statusData.getElementId();
                                String properLocation = catProcess.getFileName(wsi.getTreeName(), eid);
                                // When getFileName returns null, the location from the status
                                // command is kept.
                                if (properLocation != null)
                                    statusData.getElementSyncInfo().setLocation(properLocation);
                            }
                        }


                        return res;
                    }

                }
                ) {
            {this.entireWorkspaceOnly = true;}
        });
    }
}
