/*
 * Supplies SearchesAction with a constant id string, title and numeric search id for default-group
 * elements.
 */
package com.mivarex.ide.eclipse.actions;

public class DefaultGroupSearchesAction extends SearchesAction {

	protected static final String ACTION_TITLE = "Search For Default-Group Elements";

	public String getId() {
		// The id string shares the com.mivarex.ide.eclipse prefix used by the sibling actions.
		return "com.mivarex.ide.eclipse.defaultGroupSearchesAction";
	}

	protected int getSearchId() {
		return 5;
	}

	public String getTitle() {
		return ACTION_TITLE;
	}

}
