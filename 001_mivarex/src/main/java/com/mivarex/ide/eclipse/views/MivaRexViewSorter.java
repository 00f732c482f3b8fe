/*
 * Multi-column table sorter. Each column gets a SortInfo holding its comparator and direction, and
 * the order of the infos array is the sort priority. Clicking a header moves that column's entry
 * to the front in ascending order, or flips its direction if it is already first, then refreshes
 * the viewer. compare walks the array front to back and returns the first non-zero result, negated
 * for descending entries, so earlier clicks act as tie-breakers. createTableSorter builds the five
 * filters-view comparators and installs a FiltersViewSorter on the viewer.
 */
package com.mivarex.ide.eclipse.views;

import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.data.StatusData;

import java.util.Comparator;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

public class MivaRexViewSorter extends ViewerSorter {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    /**
     * Per-column state; columnIndex keeps the column it was built for even after the entry moves
     * within the array.
     */
    public class SortInfo {
        int columnIndex;
        boolean descending = false;
        Comparator comparator;

        protected SortInfo() {
        }
    }

    /**
     * Index 0 is the primary sort key. Entries are reordered in place, never added or removed.
     */
    protected SortInfo[] infos;
    private Viewer viewer;

	public MivaRexViewSorter(TableViewer viewer, TableColumn[] columns, Comparator[] comparators) {
		super();

		this.viewer = viewer;
		// One entry per column, and comparators are matched to columns by position, so comparators
		// needs at least as many entries as columns.
		infos = new SortInfo[columns.length];
		for (int i = 0; i < columns.length; ++i) {
            infos[i] = new SortInfo();
            infos[i].columnIndex = i;
		    infos[i].comparator = comparators[i];
			
            createSelectionListener(columns[i], infos[i], viewer);
		}
	}

	protected void createSelectionListener(final TableColumn column, final SortInfo info, final Viewer viewer) {
        column.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                sortUsing(info);
            }
        });
    }

    protected void sortUsing(SortInfo info) {
        // Identity comparison, so only the SortInfo objects built in the constructor match.
        if (info != infos[0]) {
            for (int i = 1; i < infos.length; ++i) {
                if (info == infos[i]) {
                    // Shifts entries 0 to i-1 one slot right over slot i, then puts the chosen
                    // entry first. For example, [A,B,C] with C clicked becomes [C,A,B].
                    System.arraycopy(infos, 0, infos, 1, i);
                    infos[0] = info;
                    // A newly promoted column always starts ascending, whatever direction it had
                    // before.
                    info.descending = false;
                    break;
                }
            }
        } else {
            // Clicking the current primary column again toggles its direction.
            info.descending = !info.descending;
        }

        viewer.refresh();
    }

    public int compare(Viewer viewer, Object object1, Object object2) {
        for (int i = 0; i < infos.length; ++i) {
            // Comparators receive the row objects directly, so each one must accept the viewer's
            // element type.
            int result = infos[i].comparator.compare(object1, object2);
            if (result != 0) {
                return infos[i].descending ? -result : result;
            }
        }
        return 0;
    }

    public static void createTableSorter(TableViewer filtersViewer, FiltersViewSorter filtersViewSorter) {
        Comparator iconComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                // Rows with a resource sort before rows without one. Two rows that both have one,
                // or both lack one, tie.
                if (((StatusData)o1).getResource() != null && ((StatusData)o2).getResource() == null)
                    return -1;
                else if (((StatusData)o1).getResource() == null && ((StatusData)o2).getResource() != null)
                    return 1;
                else
                    return 0;
            }
        };

        Comparator elementIdComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
            	String eid1 = ((StatusData)o1).getElementId();
            	String eid2 = ((StatusData)o2).getElementId();
				// A null id, or equal ids, tie. An empty id sorts before any non-empty one.
				if (eid1 == null || eid2 == null || eid1.equals(eid2))
                    return 0;
				if (eid1.length() == 0)
					return -1;
				if (eid2.length() == 0)
					return 1;
				// An id that does not parse as a Long keeps the default value. For example, "12"
				// against "x" compares 12 with DEFAULT_ID_VALUE, so all unparsable ids tie with
				// each other.
				Long eidL1 = MivaRexFiltersView.DEFAULT_ID_VALUE;
            	try {
            		eidL1 = Long.valueOf(eid1);
            	}
            	catch (Exception e) {}
				Long eidL2 = MivaRexFiltersView.DEFAULT_ID_VALUE;
            	try {
            		eidL2 = Long.valueOf(eid2);
            	}
            	catch (Exception e) {}
            		
				return eidL1.compareTo(eidL2);
            }
        };
        Comparator<StatusData> locationComparator = new Comparator<StatusData>() {
            public int compare(StatusData o1, StatusData o2) {
            	ElementSyncInfo elementSyncInfo1 = o1.getElementSyncInfo();
            	ElementSyncInfo elementSyncInfo2 = o2.getElementSyncInfo();
				// A row without sync info ties with every row, which leaves the order to
				// lower-priority columns.
				if (elementSyncInfo1 == null || elementSyncInfo2 == null)
                    return 0;
				else
					return elementSyncInfo1.getLocation().compareTo(elementSyncInfo2.getLocation());
            }
        };
        Comparator<StatusData> statusComparator = new Comparator<StatusData>() {
            public int compare(StatusData o1, StatusData o2) {
            	// Compares the raw status values, not the display text shown in the column.
            	return o1.getStatus().compareTo(o2.getStatus());
            }
        };
        Comparator<StatusData> versionComparator = new Comparator<StatusData>() {
            public int compare(StatusData o1, StatusData o2) {
            	ElementSyncInfo elementSyncInfo1 = o1.getElementSyncInfo();
            	ElementSyncInfo elementSyncInfo2 = o2.getElementSyncInfo();
				// Missing sync info or a missing named version on either side counts as a tie.
				// Otherwise the version strings are compared as text, so "10" sorts before "9".
				if (elementSyncInfo1 == null || elementSyncInfo2 == null
				    || elementSyncInfo1.getNamedVersion() == null || elementSyncInfo2.getNamedVersion() == null)
					return 0;
				else
					return elementSyncInfo1.getNamedVersion().getValue().compareTo(elementSyncInfo2.getNamedVersion().getValue());
            }
        };
        // Slots are indexed by the view's column constants, matching the column order that
        // getColumns returns.
        Comparator comparators[] = new Comparator[5];
        comparators[MivaRexFiltersView.IMAGE_COLUMN_INDEX] = iconComparator;
        comparators[MivaRexFiltersView.LOCATION_COLUMN_INDEX] = locationComparator;
        comparators[MivaRexFiltersView.STATUS_COLUMN_INDEX] = statusComparator;
        comparators[MivaRexFiltersView.VERSION_COLUMN_INDEX] = versionComparator;
        comparators[MivaRexFiltersView.ELEMENT_ID_COLUMN_INDEX] = elementIdComparator;
        
		// The constructor wires a header listener to every table column and applies the initial
		// location sort before the sorter is set on the viewer.
		filtersViewSorter = new FiltersViewSorter(filtersViewer, filtersViewer.getTable().getColumns(), comparators);
        filtersViewer.setSorter(filtersViewSorter);
    }
}
