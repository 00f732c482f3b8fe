/*
 * Specializes SearchesAction with constant values for its action id, display title and numeric
 * search id.
 */
package com.mivarex.ide.eclipse.actions;

public class MissingSearchesAction extends SearchesAction {

	protected static final String ACTION_TITLE = "Search For Missing Elements";
		
	public String getId() {
		return "com.mivarex.ide.eclipse.MissingSearchesAction";
	}

		
	/**
	 * Returns 15, which no other sibling subclass uses.
	 */
	protected int getSearchId() {
		return 15;
	}
	
	public String getTitle() {
		return ACTION_TITLE;
	}

}
