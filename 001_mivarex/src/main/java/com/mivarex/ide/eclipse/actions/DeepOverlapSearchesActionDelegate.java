/*
 * Sets up the deep overlap search as a search delegate. It builds a SearchActionExecute whose
 * default searcher uses a command builder limited to the OVERLAP state and extends each status
 * command to also report files in the backing chain.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.commons.commands.status.StatusCommand;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

/**
 * Deep overlap search
 * 
 *
 */
public class DeepOverlapSearchesActionDelegate extends AbstractSearchActionDelegate {

    private Logger log=EclipsePlugin.getLogManager().getLogger(getClass().toString());

    /**
     * Fixes the searched state to OVERLAP only, through the parent builder's constructor.
     */
    public static final class MySearchCmdBuilder extends
            SearchActionExecute.DefaultSearchActionStatusCommandBuilder {
        public MySearchCmdBuilder() {
            super (new ElementState[]{ElementState.OVERLAP});
        }
        /* (non-Javadoc)
         * @see com.mivarex.ide.eclipse.actions.SearchActionExecute.DefaultSearchActionStatusCommandBuilder#createStatusCommand(com.mivarex.commons.WorkspaceFullInfo, java.lang.String[])
         */
        @Override
        public StatusCommand createStatusCommand(WorkspaceFullInfo wsi,	String[] locations) {
            // Keeps every setting of the parent's command and adds only the backing-chain option
            // on the returned command.
            return super.createStatusCommand(wsi, locations).returnStatusOfFilesInBackingChain(true);
        }
    }
    
	public DeepOverlapSearchesActionDelegate() {
		super(new SearchActionExecute(Messages.DEEP_OVERLAP_SEARCH, 
		        Constants.DEEP_OVERLAP_SEARCH_STRING,new SearchActionExecute.DefaultSearcher(new MySearchCmdBuilder()) ));
	}

}
