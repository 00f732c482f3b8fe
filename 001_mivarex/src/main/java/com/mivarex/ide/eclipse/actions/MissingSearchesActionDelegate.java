/*
 * Sets up a search, through the shared search delegate base, for elements in the MISSING state,
 * with the missing-elements label and search string.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

public class MissingSearchesActionDelegate extends AbstractSearchActionDelegate
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public MissingSearchesActionDelegate()
    {
        super(new SearchActionExecute(ElementState.MISSING, Messages.MISSING_ELEMENTS_SERACH, Constants.MISSING_SEARCH_STRING));
    }
}
