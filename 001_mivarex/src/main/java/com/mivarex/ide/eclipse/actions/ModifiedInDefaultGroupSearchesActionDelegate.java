/*
 * Sets up a search that passes both the MODIFIED and ACTIVE states, with the label and search
 * string for modified elements in the default group; how the two combine is left to
 * SearchActionExecute.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

public class ModifiedInDefaultGroupSearchesActionDelegate extends AbstractSearchActionDelegate
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public ModifiedInDefaultGroupSearchesActionDelegate()
    {
        super(new SearchActionExecute(new ElementState[] { ElementState.MODIFIED, ElementState.ACTIVE }, Messages.SEARCH_MODIFIED_IN_DEF_GROUP,
                Constants.MODIFIED_IN_DEFAULT_GROUP_SEARCH_STRING));
    }
}
