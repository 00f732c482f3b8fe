/*
 * Merges overlapped or underlapped files and folders. The filter picks elements whose status
 * reports overlap or underlap. performOperation deduplicates the selection and hands it to
 * MergeOperations. If the merge returns non-zero, it runs an info command for the first resource's
 * project. The info result decides between returning RunProcess.ERR_NOT_AUTHENTICATED and
 * returning the merge's own exit code.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard.operations.commitall;

import com.mivarex.common.process.RunProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.info.InfoCommand;
import com.mivarex.commons.commands.info.InfoCommandBuilder;
import com.mivarex.commons.commands.info.InfoCommandResultConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.MergeOperations;
import com.mivarex.ide.eclipse.team.synchronize.ISynchronizeElementFilter;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.BaseSynchronizeModelElementOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;

public class OverlapSynchronizeModelElementOperation extends BaseSynchronizeModelElementOperation {

    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    
    public static String TITLE = Messages.MERGE_PROMOTE_ELEMS;
    public static String DESCRIPTION = Messages.OVERLAP_SYNCH_WARNING;

    public OverlapSynchronizeModelElementOperation() {
        super("overlapped", TITLE, DESCRIPTION, null); //$NON-NLS-1$
    }

    /**
     * Either flag is enough, so an element that is only underlapped is selected just as an
     * overlapped one is. Elements that are not files or folders, and elements without status data,
     * are not selected.
     */
    private ISynchronizeElementFilter filter = new ISynchronizeElementFilter() {
        public boolean select(ISynchronizeModelElement modelElement, StatusData data) {
            int type = modelElement.getResource().getType();
            if (data == null || (type != IResource.FILE && type != IResource.FOLDER))
                return false;
            if (data.isOverlap() || data.isUnderlap())
                return true;
            return false;
        }
    };

    public ISynchronizeElementFilter getFilter() {
        return filter;
    }

    @Override
    /**
     * performOperation for overlapped resources option
     */
    protected int performOperation(IResource[] resources, WorkspaceFullInfo wsi, String comment, IProgressMonitor monitor) {
        List<IResource> merged = new ArrayList<IResource>();
        List<IResource> purged = new ArrayList<IResource>();
        
        List<IResource> selectedResources = new ArrayList<IResource>(new HashSet<IResource>(Arrays.asList(resources)));
        selectedResources = removeResourcesWithEqualsPath(selectedResources);
        
        int exitCode = new MergeOperations(true).merge(selectedResources.toArray(new IResource[selectedResources.size()]), null, purged, merged);
        
        // Only a failed merge triggers the info query, so a successful merge costs no extra
        // command and always yields 0.
        if (exitCode != 0) {
            // The project comes from resources[0], the original array rather than the deduplicated
            // list, so the query runs against the first selected resource's project.
            IProject currentProject = resources[0].getProject();
            InfoCommand command = InfoCommandBuilder.getInstance().newCommand();
            MyInfoResultConsumer resultConsumer = new MyInfoResultConsumer();
            NewCommonCommandExecutorContext.getInstance(currentProject).exec(monitor, command, resultConsumer);
            WorkspaceFullInfo info = resultConsumer.getInfo();
            // If the consumer never received info, or the info has no tree name, the failure is
            // reported as ERR_NOT_AUTHENTICATED. For example, a merge exit code of 1 with a tree
            // name present is returned as 1.
            return (info == null || info.getTreeName() == null) ? RunProcess.ERR_NOT_AUTHENTICATED : exitCode;
        }
        
        return 0;
    }

    /**
     * Captures the WorkspaceFullInfo delivered to consumeResult. A later call replaces an earlier
     * one, and getInfo returns null if none ever arrived.
     */
    private final class MyInfoResultConsumer extends InfoCommandResultConsumerAdapter {
        private WorkspaceFullInfo info;

        public void consumeResult(WorkspaceFullInfo workspaceInfo) {
            this.info = workspaceInfo;
        }

        public WorkspaceFullInfo getInfo() {
            return info;
        }
    }

}
