package com.mivarex.common.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * Date time utilities
 *
 */

public class DateTimeUtilities {

	/**
	 * The finer formats extend DAY_FORMAT, so SECOND_FORMAT is "yyyy-MM-dd HH:mm:ss".
	 */
	public static final String DAY_FORMAT 		= "yyyy-MM-dd";
	public static final String MINUTE_FORMAT 	= DAY_FORMAT + " HH:mm";
	public static final String SECOND_FORMAT 	= DAY_FORMAT + " HH:mm:ss";
	
	public static final String GRANULARITY_DAY		= "day";
	public static final String GRANULARITY_MINUTE	= "minute";
	public static final String GRANULARITY_SECOND	= "second";
	
	/**
	 * These indexes must match the order in which the static block fills both GRANULARITY_VALUES
	 * and GRANULARITY_FORMATTERS.
	 */
	public static final int GRANULARITY_DAY_INDEX		= 0;
	public static final int GRANULARITY_MINUTE_INDEX	= 1;
	public static final int GRANULARITY_SECOND_INDEX	= 2;
	
	protected static final ArrayList<String> 			GRANULARITY_VALUES = new ArrayList<String>();
	protected static final ArrayList<SimpleDateFormat> 	GRANULARITY_FORMATTERS = new ArrayList<SimpleDateFormat>(); 
	
	static { 
		GRANULARITY_VALUES.add(GRANULARITY_DAY);
		GRANULARITY_VALUES.add(GRANULARITY_MINUTE);
		GRANULARITY_VALUES.add(GRANULARITY_SECOND);
		
		GRANULARITY_FORMATTERS.add(new SimpleDateFormat(DAY_FORMAT));
		GRANULARITY_FORMATTERS.add(new SimpleDateFormat(MINUTE_FORMAT));
		GRANULARITY_FORMATTERS.add(new SimpleDateFormat(SECOND_FORMAT));
	}
	
	/**
	 * Returns a date and time value formatted for a specified granularity
	 * 
	 * @param timestamp	the Mivarex-UTC timestamp
	 * @param granularity	the granularity to use
	 * 
	 * @return the date and time value, or an empty string if timestamp is null
	 * 
	 * @see #mivarexTimestampToDateTime(Long)
	 */
	public static String mivarexTimestampToDateTime(Long timestamp, String granularity) {		
		int gIndex = getGranularityIndex(granularity);
		return mivarexTimestampToDateTime(timestamp, gIndex);
	}
	
	/**
	 * Returns a date and time value formatted as a full date and time (to the second). 
	 * 
	 * @param timestamp	the Mivarex-UTC timestamp
	 * 
	 * @return the date and time value (to the second)
	 * 
	 * @see #mivarexTimestampToDateTime(Long, String)
	 */
	public static String mivarexTimestampToDateTime(Long timestamp) {
		return mivarexTimestampToDateTime(timestamp, GRANULARITY_SECOND_INDEX);
	}
	
	
	/**
	 * Returns a date value formatted for a specified granularity
	 * 
	 * @param timestamp	the Mivarex-UTC timestamp
	 * @param granularity	the 0-based granularity index
	 * 
	 * @return the date and time value, or an empty string if timestamp is null
	 * 
	 * @see #mivarexTimestampToDateTime(Long, String)
	 */
	public static String mivarexTimestampToDateTime(Long timestamp, int granularity) {
		if (timestamp == null) {
			return "";
		}
		// granularity must be 0, 1 or 2. Any other value makes get throw
		// IndexOutOfBoundsException.
		SimpleDateFormat formatter = GRANULARITY_FORMATTERS.get(granularity);
		// Date takes milliseconds since the epoch, formatted in the formatter's default time zone.
		long lValue = timestamp.longValue();
		return formatter.format(new Date(lValue));
	}
	
	/**
	 * A null or unrecognized name, matched case-sensitively, falls back to second granularity.
	 */
	public static int getGranularityIndex(String granularity) {
		if (granularity == null) {
			return GRANULARITY_SECOND_INDEX;
		}
		int index = GRANULARITY_VALUES.indexOf(granularity);
		if (index < 0) {
			index = GRANULARITY_SECOND_INDEX;
		}
		return index;
	}	
}
