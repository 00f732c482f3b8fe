/*
 * Converts between XML text holding whole seconds since the epoch and Date; "1500" becomes
 * 1,500,000 ms, and writing divides by 1000, so 1999 ms gives "1".
 */
package com.mivarex.commons.commands.response.xml.adapter;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ElementDateAdapter extends XmlAdapter< String, Date > {

	private static final long TIME_CORRECTION = 1000L;
	
	@Override
	public Date unmarshal( final String v ) throws Exception {
		return new Date( Long.parseLong( v ) * TIME_CORRECTION );
	}

	@Override
	public String marshal( final Date v ) {
		return String.valueOf( v.getTime() / TIME_CORRECTION );
	}

}
