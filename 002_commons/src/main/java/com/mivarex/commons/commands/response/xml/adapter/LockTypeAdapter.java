/*
 * Converts between XML text and LockType through LockType's parseFromMivarexName and
 * getMivarexName, so that type alone decides which strings are accepted and produced.
 */
package com.mivarex.commons.commands.response.xml.adapter;

import com.mivarex.commons.commands.response.xml.LockType;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LockTypeAdapter extends XmlAdapter< String, LockType > {

	@Override
	public LockType unmarshal( final String v ) throws Exception {
		return LockType.parseFromMivarexName( v );
	}

	@Override
	public String marshal( final LockType v ) throws Exception {
		return v.getMivarexName();
	}

}
