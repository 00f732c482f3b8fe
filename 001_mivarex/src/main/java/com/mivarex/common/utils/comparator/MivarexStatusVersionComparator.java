package com.mivarex.common.utils.comparator;

import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.ide.eclipse.data.StatusData;

import java.util.Comparator;

/**
 * 
 * Comparator to compare version names of different statuses.
 * 
 */
public class MivarexStatusVersionComparator implements Comparator<StatusData> {
	private int direction = 1;

	/**
	 * Constructor to create a comparator for comparing statuses by version and direction 
	 * @param direction 1 for ascending (A -Z) and -1 for descending (Z - A)	
	 * 
	 */
	public MivarexStatusVersionComparator(int direction) {
		this.direction = direction;
	}

	/**
	 * Compares two statuses based on their version string property. 
	 * @param arg0 First of two objects to compare
	 * @param arg1 Second object to compare to the first
	 * @return Negative number if arg0 alphabetically lower, positive if arg1 alphabetically higher
	 */
	public int compare(StatusData arg0, StatusData arg1) {
		ElementSyncInfo s1 = arg0.getElementSyncInfo();
		ElementSyncInfo s2 = arg1.getElementSyncInfo();

		// Entries without sync info or a named version sort before those with one. When both
		// have one, the named versions' values are compared; the sign flips when direction is -1.
		boolean h1 = s1 != null && s1.getNamedVersion() != null;
		boolean h2 = s2 != null && s2.getNamedVersion() != null;
		if(h1 && h2) 
			return s1.getNamedVersion().getValue().compareTo(s2.getNamedVersion().getValue()) 
			* direction;
		if(h1 != h2)
			return (h1 ? 1 : -1) * direction;
		return 0;
	}
}
