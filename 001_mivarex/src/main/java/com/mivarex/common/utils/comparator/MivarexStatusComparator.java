package com.mivarex.common.utils.comparator;

import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.ide.eclipse.data.StatusData;

import java.util.Comparator;

/**
 * 
 * Factory for the status comparators; also holds the comparator for project names.
 * 
 */
public class MivarexStatusComparator {

	/**
	 * Comparator for sorting resources by project name.
	 * 
	 */
	public static class StringComparator implements Comparator<StatusData> {
		private int direction = 1;

		/**
		 * Constructor to create a comparator for comparing resources by project name.
		 * 
		 * @param direction 1 for ascending (A -Z) and -1 for descending (Z - A)
		 */
		public StringComparator(int direction) {
			// Result signs are multiplied by this value: with -1, "a" against "b" gives a positive
			// result, so "b" sorts first.
			this.direction = direction;
		}

		/**
		 * Compares two resources based on their project name. 
		 * @param arg0 First of two objects to compare
		 * @param arg1 Second of two objects to compare
		 * @return Negative number if arg0 alphabetically lower, positive if arg1 alphabetically higher
		 */
		public int compare(StatusData arg0, StatusData arg1) {
			ElementSyncInfo s1 = arg0.getElementSyncInfo();
			ElementSyncInfo s2 = arg1.getElementSyncInfo();

			// Names are compared only when both entries carry sync info; entries without it sort
			// after those with it. The resource and its project must then be non-null.
			if(s1 != null && s2 != null) 
				return arg0.getResource().getProject().getName().compareTo(
						arg1.getResource().getProject().getName()) * direction;
			return s1 == null ? (s2 == null ? 0 : 1) : -1;
		}
	}

	/** 
	 * type for version number.
	 */
	public static String VERSION_TYPE = "version";

	/**
	 *  type for status data.
	 */
	public static String STATUS_DATA_TYPE = "status_data";

	/**
	 * type for resource location.
	 */
	public static String RESOURCE_LOCATION_TYPE = "resource_location";

	/**
	 * type for resource project.
	 */
	public static String RESOURCE_PROJECT_TYPE = "resource_project";

	/**
	 * Create a Comparator object for a given type and direction.
	 * @return the Comparator object
	 * @param type any string from type constants
	 * @param direction ascending (1) or descending (-1)
	 */
	public static Comparator<StatusData> getComparator(String type, int direction) {
		// type must not be null. An unknown type returns null, so callers must check the result
		// before sorting with it.
		if (type.equals(VERSION_TYPE))
			return new MivarexStatusVersionComparator(direction);
		else if (type.equals(STATUS_DATA_TYPE))
			return new MivarexStatusDataComparator(direction);
		else if (type.equals(RESOURCE_LOCATION_TYPE))
			return new MivarexStatusResourceComparator(direction);
		else if (type.equals(RESOURCE_PROJECT_TYPE))
			return new StringComparator(direction);
		else
			return null;
	}
}
