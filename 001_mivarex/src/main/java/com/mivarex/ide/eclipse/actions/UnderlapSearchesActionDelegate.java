/*
 * Sets up a search for elements in the UNDERLAP state. The constructor gives the base search class
 * a SearchActionExecute built from that state, a message key and a search string constant.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

public class UnderlapSearchesActionDelegate extends AbstractSearchActionDelegate {

	private Logger log = EclipsePlugin.getLogManager().getLogger( getClass()
			.toString() );

	public UnderlapSearchesActionDelegate() {

		super( new SearchActionExecute( ElementState.UNDERLAP,
				Messages.SEARCH_UNDERLAP_ELEMENTS,
				Constants.UNDERLAP_SEARCH_STRING ) );

	}
}
