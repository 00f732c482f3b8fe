/*
 * Supplies one comparator per transaction table column, each ordering TransactionVersion rows by
 * one property. The list returned by createTransactionTableSorter follows the order of
 * TransactionTableProvider's column index constants, path first and issues last, and is handed to
 * TransactionViewSorter. Version columns compare plain version values with String.compareTo, so
 * the ordering is lexical: "10" sorts before "9".
 */
package com.mivarex.ide.eclipse.team.history;

import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class TransactionTableSorter {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	

	public static Collection<Comparator<TransactionVersion>> createTransactionTableSorter() {
		

		Comparator<TransactionVersion> pathComparator = new Comparator<TransactionVersion>() { // 0

			public int compare(TransactionVersion d1, TransactionVersion d2) {
				
				// The instanceof test is false only when d1 is null, and then 1 is returned so
				// that d1 sorts after d2. The version comparators below repeat this test.
				if(d1 instanceof TransactionVersion){
					return d1.getPath().compareTo(d2.getPath());
					
				}else{
					return 1;
				}

			}
		};
		
		Comparator<TransactionVersion> virVerComparator = new Comparator<TransactionVersion>() { // 1

			public int compare(TransactionVersion d1, TransactionVersion d2) {
				
				if(d1 instanceof TransactionVersion){
					// Compares the plain virtual version values, not the named versions that the
					// label provider shows first.
					return d1.getVirtualVersion().getValue().compareTo(d2.getVirtualVersion().getValue());
					
				}else{
					return 1;
				}

			}
		};
		
		Comparator<TransactionVersion> realVerComparator = new Comparator<TransactionVersion>() { // 2

			public int compare(TransactionVersion d1, TransactionVersion d2) {
				
				if(d1 instanceof TransactionVersion){
					return d1.getRealVersion().getValue().compareTo(d2.getRealVersion().getValue());
					
				}else{
					return 1;
				}

			}
		};
		
		Comparator<TransactionVersion> ancestorComparator = new Comparator<TransactionVersion>() { // 3

			public int compare(TransactionVersion d1, TransactionVersion d2) {
				
				if(d1 instanceof TransactionVersion){
					return d1.getAncestor().getValue().compareTo(d2.getAncestor().getValue());
					
				}else{
					return 1;
				}

			}
		};
		
		Comparator<TransactionVersion> mergeComparator = new Comparator<TransactionVersion>() {

			public int compare(TransactionVersion d1, TransactionVersion d2) {

				if (d1 instanceof TransactionVersion) {
					// Like the other version comparators, this reads the plain getter, here
					// getMergedAgainst, rather than the named one.
					return d1.getMergedAgainst().getValue().compareTo(d2.getMergedAgainst().getValue());

				} else {
					return 1;
				}

			}
		};
		
		Comparator<TransactionVersion> patchComparator = new Comparator<TransactionVersion>() {

			public int compare(TransactionVersion d1, TransactionVersion d2) {

				if (d1 instanceof TransactionVersion) {
					return d1.getPatchedFrom().getValue().compareTo(d2.getPatchedFrom().getValue());

				} else {
					return 1;
				}

			}
		};
		
		Comparator<TransactionVersion> issuesComparator = new Comparator<TransactionVersion>() {

			public int compare(TransactionVersion d1, TransactionVersion d2) {

				// Builds the same comma-joined text that the issues column displays and compares
				// it lexically. For example, ["12", "3"] gives "12,3", which sorts before "3".
				String issues1 = "";
				List<String> issueNumVector = d1.getIssueNumVector();
				for (int i = 0; i < issueNumVector.size(); i++) {
					issues1 += issues1.equals("") ? "" : ",";
					issues1 += issueNumVector.get(i);

				}
				String issues2 = "";
				issueNumVector =  d2.getIssueNumVector();
				for (int i = 0; i < issueNumVector.size(); i++) {
					issues2 += issues2.equals("") ? "" : ",";
					issues2 += issueNumVector.get(i);

				}
				if (d1 instanceof TransactionVersion) {
					return issues1.compareTo(issues2);

				} else {
					return 1;
				}

			}
		};

		// Arrays.asList gives a fixed-size list whose position order is the column order.
		return Arrays.asList(pathComparator ,virVerComparator ,realVerComparator, ancestorComparator,  mergeComparator, patchComparator, issuesComparator) ;
	}
}
