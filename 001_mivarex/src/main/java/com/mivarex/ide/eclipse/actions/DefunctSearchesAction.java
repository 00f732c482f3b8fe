/*
 * Supplies SearchesAction with a constant id string, title and numeric search id for defunct
 * elements.
 */
package com.mivarex.ide.eclipse.actions;

public class DefunctSearchesAction extends SearchesAction {

	protected static final String ACTION_TITLE = "Search For Defunct Elements";

	public String getId() {
		return "com.mivarex.ide.eclipse.defunctSearchesAction";
	}

	protected int getSearchId() {
		// Fixed search id, distinct from the 5 and 13 returned by the sibling actions.
		return 8;
	}

	public String getTitle() {
		return ACTION_TITLE;
	}
}
