/*
 * Sets up a search for elements in the MODIFIED_NOT_IN_DEFAULT_GROUP state, with the non-member
 * label and search string, through the shared search delegate base.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

public class NonMemberSearchesActionDelegate extends AbstractSearchActionDelegate
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public NonMemberSearchesActionDelegate()
    {
        super(new SearchActionExecute(ElementState.MODIFIED_NOT_IN_DEFAULT_GROUP, Messages.SEARCH_NON_MEMBER_ELEMENTS,
                Constants.NON_MEMBER_SEARCH_STRING));
    }
}
