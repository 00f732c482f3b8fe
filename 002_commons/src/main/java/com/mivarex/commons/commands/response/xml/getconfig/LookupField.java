/*
 * Binds a lookupField element whose only data is an Integer fid attribute, which can be read and
 * set. Equality and hashing rest on fid alone. Unlike its sibling classes, it does not implement
 * Serializable.
 */
package com.mivarex.commons.commands.response.xml.getconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement( name = "lookupField" )
@XmlAccessorType( XmlAccessType.NONE ) 
public class LookupField {

	/**
	 * Null when the attribute is absent; two LookupFields with null fid are equal and share a hash
	 * code.
	 */
	@XmlAttribute
	protected Integer fid;

	/**
	 * Gets the value of the fid property.
	 * 
	 */
	public Integer getFid() {
		return this.fid;
	}

	/**
	 * Sets the value of the fid property.
	 * 
	 */
	public void setFid( Integer value ) {
		this.fid = value;
	}

	@Override
	public String toString() {
		return new ToStringBuilder( this ).append( "fid", this.fid ).toString();
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o )
			return true;
		if ( o == null || getClass() != o.getClass() )
			return false;
		LookupField other = (LookupField)o;
		return new EqualsBuilder().append( this.fid, other.fid ).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append( this.fid ).toHashCode();
	}

}
