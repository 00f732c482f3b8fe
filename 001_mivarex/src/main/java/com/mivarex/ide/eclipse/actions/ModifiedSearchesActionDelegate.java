/*
 * Sets up a search, through the shared search delegate base, for elements in the MODIFIED state,
 * with the modified-elements label and search string.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

public class ModifiedSearchesActionDelegate extends AbstractSearchActionDelegate
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public ModifiedSearchesActionDelegate()
    {
        super(new SearchActionExecute(ElementState.MODIFIED, Messages.SEARCH_MODIFIED_ELEMENTS, Constants.MODIFIED_SEARCH_STRING));
    }
}
