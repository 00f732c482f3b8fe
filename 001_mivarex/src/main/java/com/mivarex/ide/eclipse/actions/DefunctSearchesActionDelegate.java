/*
 * Supplies the defunct-element search to the shared search delegate: a SearchActionExecute
 * configured with the DEFUNCTED state, its menu label and its search string, with all behaviour
 * inherited from AbstractSearchActionDelegate.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

public class DefunctSearchesActionDelegate extends AbstractSearchActionDelegate {
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
	
	public DefunctSearchesActionDelegate() {
		super(new SearchActionExecute(ElementState.DEFUNCTED,
				Messages.DEFUNCT_SEARCH, 
				Constants.DEFUNCT_SEARCH_STRING));
	}

}
