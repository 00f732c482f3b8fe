/*
 * Reads "yes" in any case as true and any other text, null included, as false; writes "yes" only
 * for TRUE, so null gives "no".
 */
package com.mivarex.commons.commands.response.xml.adapter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class YesNoValueAdapter extends XmlAdapter< String, Boolean > {

	@Override
	public Boolean unmarshal( final String v ) throws Exception {
		final boolean res = "yes".equalsIgnoreCase( v );
		return res;
	}

	@Override
	public String marshal( final Boolean v ) throws Exception {
		return Boolean.TRUE.equals( v ) ? "yes" : "no";
	}

}
