/*
 * Opens the filters view, chooses which instance of it receives a set of status results, and fills
 * that instance. showStatusFor asks getView for a target. getView opens or finds the main view
 * through the active page. If that view is pinned and holds results, getView looks for another
 * view with the same ID that is unpinned or empty, and creates a new secondary instance when there
 * is none. The chosen view then gets the input, the filter name as its description and the refresh
 * command, and is activated. showStatusFor is synchronized on the one shared instance, so
 * concurrent calls choose and fill views one at a time.
 */
package com.mivarex.ide.eclipse.team.search;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.views.MivaRexFiltersView;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.team.internal.ui.TeamUIPlugin;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Singleton that routes status results into an MivaRex filters view. A pinned view that already
 * shows results is never overwritten; the results go to another view instead.
 */
public class MivaRexStatusViewFactory
{
	private Logger log = EclipsePlugin.
	getLogManager().
	getLogger(this.getClass().
	toString());

	private static MivaRexStatusViewFactory factory = new MivaRexStatusViewFactory();

	/**
	 * Primary view ID, compared against every view reference and also used as the prefix of
	 * secondary IDs.
	 */
	public static final String VIEW_ID = "com.mivarex.ide.eclipse.views.MivaRexFiltersView";

	public static MivaRexStatusViewFactory getInstance()
	{
		return factory;
	}


	/**
	 * This method is responsible for creating or finding a MivaRex Status view and
	 * activating it when necessary.
	 * 
	 * @param input
	 * @param command
	 * @param filterName
	 * @throws PartInitException
	 */
	public synchronized void showStatusFor(
			ArrayList<StatusData> input,
			com.mivarex.ide.eclipse.team.search.IFilterRefreshCommand command,
			String filterName) throws PartInitException
	{
		MivaRexFiltersView view = getView();

		view.setInput(input);
		view.setContentDescription(filterName);
		view.setRefreshCommand(command);

		view.getSite().getPage().activate(view);
	}

	private MivaRexFiltersView getAnyUnpinnedOrEmptyView(MivaRexFiltersView main)
	{
		IWorkbenchPage page = main.getSite().getPage();
		IViewReference[] searchViews = page.getViewReferences();
		MivaRexFiltersView searchView = null;
		for (int i = 0; i < searchViews.length; i++)
		{
			if (searchViews[i].getId().equals(VIEW_ID))
			{
				searchView = (MivaRexFiltersView) searchViews[i].getView(true);
				if (searchView != null)
				{
					// The main view, being pinned and non-empty, fails this test and is passed
					// over.
					if (!searchView.isPinned() || searchView.isEmpty())
						return searchView;
				}
			}
		}

		return null;
	}

	private static MivaRexFiltersView getMivarexStatusMainView()
	{
		try
		{

			TeamUIPlugin.getActivePage().showView(VIEW_ID);
			return (MivaRexFiltersView) TeamUIPlugin.getActivePage().findView(VIEW_ID);
		}
		catch (PartInitException e)
		{
			// A failure to open becomes null here, and getView turns that null into its own
			// PartInitException.
			return null;
		}
	}

	private MivaRexFiltersView getView() throws PartInitException
	{
		MivaRexFiltersView view = getMivarexStatusMainView();
		if (view == null)
			throw new PartInitException("Unable to open view " + VIEW_ID);
		if (!view.isEmpty() && view.isPinned())
		{
			MivaRexFiltersView newView = getAnyUnpinnedOrEmptyView(view);
			if (newView == null)
			{
				String id = VIEW_ID;
				// The secondary ID is the view ID plus the current millisecond count. VIEW_CREATE
				// creates the part without activating it; showStatusFor activates it afterwards.
				String addId = id + System.currentTimeMillis();
				newView = (MivaRexFiltersView) view.getSite().getPage().showView(id, addId, IWorkbenchPage.VIEW_CREATE);
			}
			view = newView;
		}
		return view;
	}
}
