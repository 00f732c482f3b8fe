/*
 * Specializes SearchesAction by supplying a constant action id, title and search id for kept
 * elements.
 */
package com.mivarex.ide.eclipse.actions;

public class KeptSearchesAction extends SearchesAction {

	protected static final String ACTION_TITLE = "Search For Kept Elements";
		
	public String getId() {
		return "com.mivarex.ide.eclipse.keptSearchesAction";
	}

		
	/**
	 * Returns 3; each sibling subclass returns a different number.
	 */
	protected int getSearchId() {
		return 3;
	}
	
	public String getTitle() {
		return ACTION_TITLE;
	}

}
