/*
 * Specializes SearchesAction by returning a constant action id, display title and numeric search
 * id.
 */
package com.mivarex.ide.eclipse.actions;

public class ModifiedSearchesAction extends SearchesAction {

	protected static final String ACTION_TITLE = "Search For Modified Elements";
		
	public String getId() {
		return "com.mivarex.ide.eclipse.modifiedSearchesAction";
	}

		
	/**
	 * Returns 2, a value not shared with any sibling subclass.
	 */
	protected int getSearchId() {
		return 2;
	}
	
	public String getTitle() {
		return ACTION_TITLE;
	}

}
