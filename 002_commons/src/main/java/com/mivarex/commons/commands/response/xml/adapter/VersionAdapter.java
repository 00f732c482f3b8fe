package com.mivarex.commons.commands.response.xml.adapter;

import com.mivarex.commons.commands.response.xml.Version;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Keeps a version string as it is, wrapped in a Version; marshal needs a non-null value.
 */
public class VersionAdapter extends XmlAdapter< String, Version > {

	@Override
	public Version unmarshal( final String v ) throws Exception {
		return new Version( v );
	}

	@Override
	public String marshal( final Version v ) throws Exception {
		return v.getValue();
	}

}
