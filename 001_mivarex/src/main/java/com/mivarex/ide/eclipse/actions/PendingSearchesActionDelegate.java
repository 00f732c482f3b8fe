/*
 * Sets up a search for elements in the PENDING state through SearchActionExecute, with a message
 * key, the pending search string constant and a true flag, and hands it to
 * AbstractSearchActionDelegate.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

public class PendingSearchesActionDelegate extends
			AbstractSearchActionDelegate {
	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());

    public PendingSearchesActionDelegate() {
        super(new SearchActionExecute(
                new ElementState[] { ElementState.PENDING },
                Messages.SEARCH_PENDING_ELEMENTS,
                Constants.PENDING_SEARCH_STRING,
                true));
    }
}
