/*
 * Sets up the default group search as a search delegate. Its SearchActionExecute is limited to
 * ACTIVE elements and passes true as the last argument.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

/**
 * Search on Group
 * 
 *
 */
public class DefaultGroupSearchesActionDelegate extends AbstractSearchActionDelegate {

    private Logger log=EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public DefaultGroupSearchesActionDelegate() {
		super(new SearchActionExecute(new ElementState[]{ElementState.ACTIVE}, 
		            Messages.DEFAULT_GROUP_SEARCH,
		        Constants.DEFAULT_GROUP_SEARCH_STRING,true));
	}

}
