/*
 * Runs a search for elements in the KEPT state, passing the title, the kept search string from
 * Constants and a true flag to SearchActionExecute.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;

public class KeptSearchesActionDelegate extends AbstractSearchActionDelegate
{
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	public KeptSearchesActionDelegate()
	{
        super(new SearchActionExecute(new ElementState[] { ElementState.KEPT }, "Search For Kept Elements", Constants.KEPT_SEARCH_STRING, true));
    }
	
}
