package com.mivarex.common.utils.comparator;

import com.mivarex.ide.eclipse.data.StatusData;

import java.util.Comparator;

/**
 * 
 * Comparator to compare resources by status.
 * 
 */
public class MivarexStatusDataComparator implements Comparator<StatusData> {
	private int direction = 1;

	/**
	 * Constructor to create a comparator for comparing statuses by ascending and descending 
	 * @param direction 1 for ascending (A -Z) and -1 for descending (Z - A)	
	 * 
	 */
	public MivarexStatusDataComparator(int direction) {
		this.direction = direction;
	}

	/**
	 * Compares two statuses based on their string property. 
	 * @param arg0 First of two objects to compare
	 * @param arg1 Second object to compare to the first
	 * @return Negative number if arg0 alphabetically lower, positive if arg1 alphabetically higher
	 */
	public int compare(StatusData arg0, StatusData arg1) {
		// There is no null check here, so both entries must have a status. Multiplying by -1
		// reverses the order, giving a descending sort.
		return arg0.getStatus().compareTo(arg1.getStatus()) * direction;
	}
}
