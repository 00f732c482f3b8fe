/*
 * Specializes SearchesAction with a constant action id, title and search id for elements modified
 * in the default group.
 */
package com.mivarex.ide.eclipse.actions;

public class ModifiedInDefaultGroupSearchesAction extends SearchesAction {

	protected static final String ACTION_TITLE = "Search For Modified In Default Group Elements";
		
	public String getId() {
		return "com.mivarex.ide.eclipse.modifiedInDefaultGroupSearchesAction";
	}

		
	/**
	 * Returns 7; the sibling subclasses each return their own distinct value.
	 */
	protected int getSearchId() {
		return 7;
	}
	
	public String getTitle() {
		return ACTION_TITLE;
	}

}
