package com.mivarex.commons.commands.response.xml.getconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This class represents &lt;condition&gt;
 */
@XmlRootElement( name = "condition" )
@XmlAccessorType( XmlAccessType.NONE ) 
public class Condition implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement( name = "AND" )
	protected AND and;

	@XmlElement( name = "OR" )
	protected OR or;

	/**
	 * Gets the value of the and property.
	 * 
	 */
	public AND getAND() {
		return this.and;
	}

	/**
	 * Sets the value of the and property.
	 * 
	 */
	public void setAND( AND value ) {
		this.and = value;
	}

	/**
	 * Gets the value of the or property.
	 * 
	 */
	public OR getOR() {
		return this.or;
	}

	/**
	 * Sets the value of the or property.
	 * 
	 */
	public void setOR( OR value ) {
		this.or = value;
	}

	@Override
	public String toString() {
		return new ToStringBuilder( this ).append( "and", this.and ).append( "or", this.or ).toString();
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o )
			return true;
		if ( o == null || getClass() != o.getClass() )
			return false;
		Condition other = (Condition)o;
		return new EqualsBuilder().append( this.and, other.and ).append( this.or, other.or ).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append( this.and ).append( this.or ).toHashCode();
	}

}
