/*
 * Supplies the search for elements in the external state: it builds a SearchActionExecute with
 * that state, its label and its search string, and hands it to the shared search delegate base.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

/**
 * Wrapper for {@link SearchActionExecute} with status 'external'. For
 * management (glueing) on Eclipse interface.
 * 
 * 
 */
public class ExternalSearchesActionDelegate extends AbstractSearchActionDelegate {

	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());

	public ExternalSearchesActionDelegate() {
		super(new SearchActionExecute(ElementState.EXTERNAL,
				Messages.EXTERNAL_ELEMENT_SEARCH,
				Constants.EXTERNAL_SEARCH_STRING));
	}
}
