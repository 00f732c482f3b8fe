/*
 * Specializes SearchesAction with a fixed action id, display title and numeric search id, all
 * constant per instance.
 */
package com.mivarex.ide.eclipse.actions;

public class ExternalSearchesAction extends SearchesAction {

	protected static final String ACTION_TITLE = "Search For External Elements";
		
	public String getId() {
		return "com.mivarex.ide.eclipse.externalSearchesAction";
	}

		
	/**
	 * Returns 0, a value no other SearchesAction subclass here returns.
	 */
	protected int getSearchId() {
		return 0;
	}
	
	public String getTitle() {
		return ACTION_TITLE;
	}

}
