/*
 * Converts between XML text and ElementType by delegating to ElementType's parseFromMivarexName
 * and getMivarexName, so that type alone decides which strings are read and written.
 */
package com.mivarex.commons.commands.response.xml.adapter;

import com.mivarex.commons.commands.response.xml.ElementType;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ElementTypeAdapter extends XmlAdapter< String, ElementType > {

	@Override
	public ElementType unmarshal( final String v ) throws Exception {
		return ElementType.parseFromMivarexName( v );
	}

	@Override
	public String marshal( final ElementType v ) throws Exception {
		return v.getMivarexName();
	}

}
