/*
 * Runs a keep command on modified files and folders whose status allows keep and promote. The
 * filter decides which elements appear. performOperation deduplicates the chosen resources,
 * converts them to paths and builds a keep command with the comment and progress reporting. It
 * executes the command under the KEEP_CHANGES title through the workspace's executor context.
 * Output lines are shown to the user, and the task id is collected into a buffer shared with exec.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard.operations.commitall;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.keep.KeepCommandBuilder;
import com.mivarex.commons.commands.keep.KeepResultConsumer;
import com.mivarex.commons.commands.keep.KeepResultConsumerAdaptor;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.team.synchronize.ISynchronizeElementFilter;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.BaseSynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;

public class ModifiedSynchronizeModelElementOperation extends BaseSynchronizeModelElementOperation {

    public ModifiedSynchronizeModelElementOperation() {
        super("modified", TITLE, DESCRIPTION, null); //$NON-NLS-1$
    }

    @SuppressWarnings("unused")
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public static String TITLE = Messages.KEEP_PROMOTE_ELEMS;
    public static String DESCRIPTION = Messages.MODIFIED_SYNCH_WARNING;

    /**
     * An element passes only when it is a file or folder, has status data, is modified, and
     * allowKeepAndPromote is true. A modified file for which that flag is false stays out of this
     * group.
     */
    private ISynchronizeElementFilter filter = new ISynchronizeElementFilter() {
        public boolean select(ISynchronizeModelElement modelElement, StatusData data) {
            int type = modelElement.getResource().getType();
            if (data == null || (type != IResource.FILE && type != IResource.FOLDER))
                return false;
            if (data.isModified() && data.allowKeepAndPromote()) {
                return true;
            }
            return false;
        }
    };

    public ISynchronizeElementFilter getFilter() {
        return filter;
    }

    @Override
    protected int performOperation(IResource[] resources, WorkspaceFullInfo wsi, String comment, IProgressMonitor monitor) {
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(wsi);
        
        // Equal resource objects collapse in the HashSet, and its iteration order then decides the
        // order of resPaths.
        List<IResource> selectedResources = new ArrayList<IResource>(new HashSet<IResource>(Arrays.asList(resources)));
        
        selectedResources = removeResourcesWithEqualsPath(selectedResources);
        
        String[] resPaths = ResourceUtilities.getResourcePaths(selectedResources);
        Command<KeepResultConsumer> keepCommand = KeepCommandBuilder.getInstance().newCommand().setElementsToKeep(resPaths).setComment(comment).showProgress();;
        
        // The taskId callback appends to this buffer, and it is also passed to exec, so the
        // executor and the callback share one buffer.
        final StringBuffer taskID = new StringBuffer();
        
        int status = context.exec(monitor, Messages.KEEP_CHANGES, keepCommand, new KeepResultConsumerAdaptor() {
            @Override
            public void consumeOutput(String output) {
                // Each output line is shown as a success message before the adaptor's default
                // handling runs.
                MessageHandler.showSuccessMessage(output);
                super.consumeOutput(output);
            }
            
            public void taskId(String output) {
                taskID.append(output);
            }
        }, true, taskID);
        
        // The executor's status is returned as is.
        return status;
    }
}
