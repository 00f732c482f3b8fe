/*
 * Adds external files and folders to the depot under the user's comment. The filter picks
 * external, non-ignored elements. performOperation turns the chosen resources into a deduplicated
 * path list and builds an add command with progress reporting. It runs the command through the
 * workspace's command executor context under the ADD_TO_DEPOT title. A callback announces each
 * added element and collects the task id that the command reports.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard.operations.commitall;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.add.AddCommandBuilder;
import com.mivarex.commons.commands.add.AddResultConsumer;
import com.mivarex.commons.commands.add.AddResultConsumerAdaptor;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.actions.AddToDepotAction;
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

public class ExternalSynchronizeModelElementOperation extends BaseSynchronizeModelElementOperation {

    public ExternalSynchronizeModelElementOperation() {
        super("external", TITLE, DESCRIPTION, null); //$NON-NLS-1$
    }

    @SuppressWarnings("unused")
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public static String TITLE = Messages.ADD_PROMOTE_EXTERNAL_ELEMS;
    public static String DESCRIPTION = Messages.EXTERNAL_SYNCH_WARNING;

    /**
     * Only files and folders that have status data qualify. An element that is external but also
     * ignored is left out, so ignored files never reach the add command.
     */
    private ISynchronizeElementFilter filter = new ISynchronizeElementFilter() {
        public boolean select(ISynchronizeModelElement modelElement, StatusData data) {
            int type = modelElement.getResource().getType();
            if (data == null || (type != IResource.FILE && type != IResource.FOLDER))
                return false;
            if (data.isExternal() && !data.isIgnored())
                return true;
            return false;
        }
    };

    @Override
    public int performOperation(IResource[] resources, WorkspaceFullInfo wsi, String comment, IProgressMonitor monitor) {
        
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(wsi);
        
        // The HashSet drops resources that are equal as objects but loses the selection order, so
        // the paths sent to the command follow no fixed order. The base class's
        // removeResourcesWithEqualsPath then filters the list again.
        List<IResource> selectedResources = new ArrayList<IResource>(new HashSet<IResource>(Arrays.asList(resources)));
        selectedResources = removeResourcesWithEqualsPath(selectedResources);

        // This is called on the deduplicated list before its paths are read, so any change it
        // makes to that list shows up in resPaths.
        AddToDepotAction.prepareResourcesToPromote(selectedResources);
        String[] resPaths = ResourceUtilities.getResourcePaths(selectedResources);
        Command<AddResultConsumer> addCommand = AddCommandBuilder.getInstance().newCommand().setElementsToAdd(resPaths).setComment(comment).showProgress();

        // The taskId callback below fills this buffer. The same buffer is also handed to exec, so
        // the callback and the executor share one piece of task id text.
        final StringBuffer taskID = new StringBuffer();
        int status = context.exec(monitor, Messages.ADD_TO_DEPOT, addCommand, new AddResultConsumerAdaptor() {
            @Override
            public void elementAdded(String output) {
                // Each added element is announced with the ADDED_KEPT_ELEM message, formatted with
                // the output, before the adaptor's own handling runs.
                MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.ADDED_KEPT_ELEM, new String[] { output }));
                super.elementAdded(output);
            }

            public void taskId(String output) {
                taskID.append(output);
            };
        }, true, taskID);
        
        // The executor's status is returned unchanged as this operation's result.
        return status;
    }

    public ISynchronizeElementFilter getFilter() {
        return filter;
    }
}
