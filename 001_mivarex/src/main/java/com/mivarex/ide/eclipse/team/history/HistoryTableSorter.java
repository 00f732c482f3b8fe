/*
 * Supplies one comparator per history column; each casts both rows to Transaction and compares a
 * single field. The returned array is indexed by the HistoryTableProvider column constants.
 */
package com.mivarex.ide.eclipse.team.history;

import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * History table category sorter
 */
public class HistoryTableSorter {
  private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
  public static Comparator[] createHistoryTableSorter() {
		// Create all the comparators
		Comparator timeComparator = new Comparator() {
			// The arguments are reversed, so later times sort first.
			public int compare(Object o1, Object o2) {
				Transaction d1 = (Transaction) o1;
				Transaction d2 = (Transaction) o2;
				if (d1 instanceof Transaction) 
				    return d2.getTime().compareTo(d1.getTime());
				else
				    return 1;
			}
		};
		Comparator actionComparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				Transaction d1 = (Transaction) o1;
				Transaction d2 = (Transaction) o2;
				// Compares the TransactionKind values with their own compareTo, so both types must
				// be non-null.
				return d1.getType().compareTo(d2.getType());
			}
		};
		Comparator userComparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				Transaction d1 = (Transaction) o1;
				Transaction d2 = (Transaction) o2;
				return d1.getUser().compareTo(d2.getUser());
			}
		};
		Comparator transactionComparator = new Comparator() {
      public int compare(Object o1, Object o2) {
        Transaction d1 = (Transaction) o1;
        Transaction d2 = (Transaction) o2;
        // Compares ids numerically through Long, so 9 orders before 10.
        return Long.valueOf(d1.getId()).compareTo(Long.valueOf(d2.getId()));
      }
    };
    Comparator virtualVersionComparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				Transaction d1 = (Transaction) o1;
				Transaction d2 = (Transaction) o2;
				// Uses the last entry of each transaction's version list, which must be non-empty.
				TransactionVersion v1 = d1.getVersions().get( d1.getVersions().size()-1 );
				TransactionVersion v2 = d2.getVersions().get( d2.getVersions().size()-1 );
				return v1.getVirtualVersion().getValue().compareTo(v2.getVirtualVersion().getValue());
			}
		};
		Comparator commentComparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				Transaction d1 = (Transaction) o1;
				Transaction d2 = (Transaction) o2;
				return d1.getComment().compareTo(d2.getComment());
			}
		};
		// Build an array of comparators
		Comparator[] comparators = new Comparator[] {
			transactionComparator, actionComparator, timeComparator,
			virtualVersionComparator, userComparator, commentComparator};
		return comparators;
	}

	
}
