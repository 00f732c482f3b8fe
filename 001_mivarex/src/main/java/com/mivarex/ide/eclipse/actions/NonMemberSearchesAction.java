/*
 * Specializes SearchesAction with constant values for its action id, display title and numeric
 * search id.
 */
package com.mivarex.ide.eclipse.actions;

public class NonMemberSearchesAction extends SearchesAction {

	protected static final String ACTION_TITLE = "Search For Non-Member Elements";
		
	public String getId() {
		return "com.mivarex.ide.eclipse.nonMemberSearchesAction";
	}

		
	/**
	 * Returns 4, distinct from every other subclass in this package.
	 */
	protected int getSearchId() {
		return 4;
	}
	
	public String getTitle() {
		return ACTION_TITLE;
	}

}
