/*
 * Specializes SearchesAction by supplying a constant action id, title and search id for overlap
 * elements.
 */
package com.mivarex.ide.eclipse.actions;

public class OverlapSearchesAction extends SearchesAction {

	protected static final String ACTION_TITLE = "Search For Overlap Elements";
		
	public String getId() {
		return "com.mivarex.ide.eclipse.overlapSearchesAction";
	}

		
	/**
	 * Returns 6; no sibling subclass returns the same value.
	 */
	protected int getSearchId() {
		return 6;
	}
	
	public String getTitle() {
		return ACTION_TITLE;
	}

}
