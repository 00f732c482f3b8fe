package com.mivarex.commons.commands.response.xml.getconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class represents &lt;actions&gt;, the part of an &lt;if&gt; that holds the query to run
 * when the condition matches.
 */
@XmlRootElement( name = "actions" )
@XmlAccessorType( XmlAccessType.NONE )
public class Actions implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the actions element has no query child.
	 */
	@XmlElement( name = "query" )
	protected Query query;

	/**
	 * Gets the value of the query property.
	 *
	 */
	public Query getQuery() {
		return this.query;
	}

}
