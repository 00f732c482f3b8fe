/*
 * Marks missing files and folders as defunct. The filter keeps elements whose status data reports
 * them missing. performOperation deduplicates the chosen resources and builds a defunct command
 * from the comment and their paths. It runs that command through the workspace's executor context,
 * shows each output line as a success message, and returns the executor's exit code.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard.operations.commitall;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.defunct.DefunctCommand;
import com.mivarex.commons.commands.defunct.DefunctCommandBuilder;
import com.mivarex.commons.commands.defunct.DefunctResultConsumerAdaptor;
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

public class MissingSynchronizeModelElementOperation extends BaseSynchronizeModelElementOperation {

    @SuppressWarnings("unused")
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public static final String TITLE = Messages.DEFUNCT_PROMOTE_ELEMS;
    public static final String DESCRIPTION = Messages.MISSING_SYNCH_WARNING;

    public MissingSynchronizeModelElementOperation() {
        super("missing", TITLE, DESCRIPTION, null); //$NON-NLS-1$
    }

    /**
     * Only files and folders that have status data are considered, and the result is then just
     * isMissing. A folder is therefore selected by the same rule as a file.
     */
    private ISynchronizeElementFilter filter = new ISynchronizeElementFilter() {
        public boolean select(ISynchronizeModelElement modelElement, StatusData data) {
            int type = modelElement.getResource().getType();
            if (data == null || (type != IResource.FILE && type != IResource.FOLDER))
                return false;
            return data.isMissing();
        }
    };

    public ISynchronizeElementFilter getFilter() {
        return filter;
    }

    @Override
    protected int performOperation(IResource[] resources, WorkspaceFullInfo wsi, String comment, IProgressMonitor monitor) {
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(wsi);

        // Set-based deduplication removes repeated resource objects but leaves the order
        // unspecified. The base class helper then filters the list again before the paths are
        // taken.
        List<IResource> selectedResources = new ArrayList<IResource>(new HashSet<IResource>(Arrays.asList(resources)));
        selectedResources = removeResourcesWithEqualsPath(selectedResources);

        // Unlike the add and keep operations, no showProgress call is made here. The exec below
        // uses the overload that takes no title and no task id buffer.
        DefunctCommand defunctCmd = DefunctCommandBuilder.getInstance().newCommand().setComment(comment).setElementsToDefunct(ResourceUtilities.getResourcePaths(selectedResources));
        
        int exitCode = context.exec(monitor, defunctCmd, new DefunctResultConsumerAdaptor() {
            @Override
            public void consumeOutput(String output) {
                // Every output line is shown to the user first, then passed on to the adaptor's
                // default handling.
                MessageHandler.showSuccessMessage(output);
                super.consumeOutput(output);
            };
        });
        
        return exitCode;
    }
}
