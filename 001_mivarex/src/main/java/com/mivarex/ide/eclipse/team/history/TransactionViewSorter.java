/*
 * Sorter for the transaction table that converts its column comparators to an array and passes
 * them, with the viewer and columns, to MivaRexViewSorter.
 */
package com.mivarex.ide.eclipse.team.history;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.views.MivaRexViewSorter;

import java.util.Collection;
import java.util.Comparator;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableColumn;

final class TransactionViewSorter<T> extends MivaRexViewSorter {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	public TransactionViewSorter(TableViewer viewer, TableColumn[] columns, Collection<Comparator<T>> comparators) {
		super(viewer, columns, comparators.toArray(new Comparator[0]));
		// Sorts by infos[0] as soon as the sorter is built, so a new table starts in that order.
		sortUsing(this.infos[0]);
	}
	
}
