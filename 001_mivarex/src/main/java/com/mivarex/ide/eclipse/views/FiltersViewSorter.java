/*
 * Filters-view sorter that gets its header-click sorting from MivaRexViewSorter and starts ordered
 * by location.
 */
package com.mivarex.ide.eclipse.views;

import com.mivarex.ide.eclipse.EclipsePlugin;

import java.util.Comparator;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableColumn;

public final class FiltersViewSorter extends MivaRexViewSorter {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	public FiltersViewSorter(TableViewer viewer, TableColumn[] columns, Comparator[] comparators) {
		super(viewer, columns, comparators);
		
		// Moves the location entry to the front in ascending order and refreshes the viewer. If
		// that entry were already first, it would flip to descending instead.
		sortUsing(infos[MivaRexFiltersView.LOCATION_COLUMN_INDEX]);    // sort by location
	}

}
