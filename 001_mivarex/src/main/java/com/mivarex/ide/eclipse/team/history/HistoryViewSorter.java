/*
 * Sorts the history table with the comparators it is given, starting sorted on the time column.
 */
package com.mivarex.ide.eclipse.team.history;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.views.MivaRexViewSorter;

import java.util.Comparator;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorter for the history table, initially sorting by the time column.
 */
final class HistoryViewSorter extends MivaRexViewSorter {
  private Logger log = EclipsePlugin.getLogManager().getLogger( this.getClass().toString() );
    public HistoryViewSorter(TableViewer tableViewer, TableColumn[] columns, Comparator[] comparators) {
		super(tableViewer, columns, comparators);
		// Runs after the superclass constructor, so the inherited infos is read at the time column
		// index, 2.
		sortUsing(infos[HistoryTableProvider.TIME_COLUMN_INDEX]);
	}
}
