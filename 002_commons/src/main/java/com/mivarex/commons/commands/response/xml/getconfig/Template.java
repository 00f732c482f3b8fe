package com.mivarex.commons.commands.response.xml.getconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class represents &lt;template&gt;, the issue schema: one field child per issue field and
 * the lookupField that names the issue number field.
 */
@XmlRootElement( name = "template" )
@XmlAccessorType( XmlAccessType.NONE )
public class Template {

	/**
	 * Each repeated field child element becomes one entry, kept in document order.
	 */
	@XmlElement( name = "field" )
	protected List<Field> field;

	/**
	 * Null when the template has no lookupField element.
	 */
	@XmlElement( name = "lookupField" )
	protected LookupField lookupField;

	/**
	 * Gets the value of the field property.
	 *
	 */
	public List<Field> getField() {
		// Created on first access, so callers never get null.
		if ( field == null ) {
			field = new ArrayList<Field>();
		}
		return this.field;
	}

	/**
	 * Gets the value of the lookupField property.
	 *
	 */
	public LookupField getLookupField() {
		return this.lookupField;
	}

}
