/*
 * Supplies SearchesAction with a constant title, id string and numeric search id for the
 * deep-overlap search.
 */
package com.mivarex.ide.eclipse.actions;

public class DeepOverlapSearchesAction extends SearchesAction {

	protected static final String ACTION_TITLE = "Search For Deep Overlap Elements";

	protected int getSearchId() {
		// Fixed search id, distinct from the 5 and 8 returned by the sibling actions.
		return 13;
	}

	public String getTitle() {
		return ACTION_TITLE;
	}

	public String getId() {
		return "com.mivarex.ide.eclipse.deepOverlapSearchesAction";
	}
}
