/*
 * Specializes SearchesAction with a constant action id, display title and numeric search id for
 * pending elements.
 */
package com.mivarex.ide.eclipse.actions;

public class PendingSearchesAction extends SearchesAction {

	protected static final String ACTION_TITLE = "Search For Pending Elements";
		
	public String getId() {
		return "com.mivarex.ide.eclipse.pendingSearchesAction";
	}

		
	/**
	 * Returns 1, a value unique among the sibling subclasses.
	 */
	protected int getSearchId() {
		return 1;
	}
	
	public String getTitle() {
		return ACTION_TITLE;
	}

}
