package com.mivarex.common.utils.comparator;

import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.ide.eclipse.data.StatusData;

import java.util.Comparator;

/**
 * 
 * Comparator that compares two statuses based on their resource location.
 * 
 */
public class MivarexStatusResourceComparator implements Comparator<StatusData> {
	private int direction = 1;

	/**
	 * Constructor.
	 * @param direction ascending (1) or descending (-1)
	 */
	public MivarexStatusResourceComparator(int direction) {
		this.direction = direction;
	}

	/**
	 * Compares two statuses based on their location property, ignoring case. 
	 * @param arg0 First of two objects to compare
	 * @param arg1 Second object to compare to the first
	 * @return Negative number if arg0 alphabetically lower, positive if arg1 alphabetically higher
	 */
	public int compare(StatusData arg0, StatusData arg1) {
		ElementSyncInfo s1 = arg0.getElementSyncInfo();
		ElementSyncInfo s2 = arg1.getElementSyncInfo();

		// Entries without sync info sort after all others. Locations compare ignoring case,
		// so "Src/A" and "src/a" are equal; both locations must be non-null.
		if(s1 != null && s2 != null) 
			return s1.getLocation().compareToIgnoreCase(s2.getLocation()) * direction;
		return s1 != null ? -1 : (s2 != null ? 1 : 0);
	}
}
