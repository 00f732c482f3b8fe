package com.mivarex.ide.eclipse.views;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * FiltersViewFilterAction toggles a view filter on or off
 * 
 */
public final class FiltersViewFilterAction extends Action 
{
	/**
	 * Structured viewer
	 */
	private StructuredViewer viewer;
	/**
	 * ViewerFilter
	 */
	private ViewerFilter filter;

	/**
	 * Constructor for FiltersViewFilterAction
	 * 
	 * @param text	a string used as the text for the action, or <code>null</code> if there is no text
	 * @param viewer	StructuredViewer
	 * @param filter	ViewerFilter
	 * @param checked	determine the initial checked state.
	 */
	public FiltersViewFilterAction(String text, StructuredViewer viewer, ViewerFilter filter, boolean checked) 
	{
		super(text);
		this.viewer = viewer;
		this.filter = filter;
		setChecked(checked);
	}

	/**
	 * @see Action#run()
	 */
	public void run()
	{
		ViewerFilter[] viewerFilters = viewer.getFilters();
		// The match is by identity, so only this exact filter instance is removed. The early
		// return keeps it from being added back, and an absent filter is added.
		for (int i = 0; i < viewerFilters.length; i++) 
		{
			if (viewerFilters[i] == filter)
			{
				viewer.removeFilter(filter);
				return;
			}
		}
		viewer.addFilter(filter);
	}
}
