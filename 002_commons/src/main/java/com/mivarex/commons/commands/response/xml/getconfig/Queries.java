package com.mivarex.commons.commands.response.xml.getconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class represents &lt;queries&gt;, the issue queries of a user.
 */
@XmlRootElement( name = "queries" )
@XmlAccessorType( XmlAccessType.NONE )
public class Queries {

	/**
	 * Each repeated query child element becomes one entry, kept in document order.
	 */
	@XmlElement( name = "query" )
	protected List<Query> query;

	/**
	 * Gets the value of the query property.
	 *
	 */
	public List<Query> getQuery() {
		// Created on first access, so callers never get null.
		if ( query == null ) {
			query = new ArrayList<Query>();
		}
		return this.query;
	}

}
