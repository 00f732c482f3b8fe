/*
 * Plugs the stranded-elements search into the shared filters-view flow by giving it search id 14,
 * its display title and its action id.
 */
package com.mivarex.ide.eclipse.actions;

public class StrandedSearchesAction extends SearchesAction
{

	protected static final String ACTION_TITLE = "Search For Stranded Elements";

	public StrandedSearchesAction() {
		super();
	}

	protected int getSearchId()
	{
		// Passed unchanged to MivaRexFiltersView.showFilter as the search id.
		return 14;
	}

	public String getTitle()
	{
		return ACTION_TITLE;
	}

	public String getId()
	{
		return "com.mivarex.ide.eclipse.strandedSearchesAction";
	}

}
