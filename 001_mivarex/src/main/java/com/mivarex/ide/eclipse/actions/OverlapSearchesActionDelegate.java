/*
 * Sets up a search, through the shared search delegate base, for elements in the OVERLAP state,
 * with the overlap label and search string.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

public class OverlapSearchesActionDelegate extends AbstractSearchActionDelegate
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public OverlapSearchesActionDelegate()
    {
        super(new SearchActionExecute(ElementState.OVERLAP, Messages.SEARCH_OVERLAP_ELEMENTS, Constants.OVERLAP_SEARCH_STRING));
    }
}
