/*
 * Binds a doc element holding an optional validation child and an optional issueOwnerField child;
 * a missing child leaves its field null. JAXB fills the fields directly. issueOwnerField has no
 * setter, so it is set only by unmarshalling or by code that can reach the protected field.
 * Equality and hash codes combine both children and treat two nulls as equal.
 */
package com.mivarex.commons.commands.response.xml.getconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement( name = "doc")
@XmlAccessorType( XmlAccessType.NONE ) 
public class Doc implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@XmlElement( name = "validation" )
	protected Validation validation;

	/**
	 * Read through getIssueOwnerField, which returns the owner field's fid as text.
	 */
	@XmlElement( name = "issueOwnerField" )
	protected IssueOwnerField issueOwnerField;

	/**
	 * Gets the value of the validation property.
	 * 
	 */
	public Validation getValidation() {
		return this.validation;
	}

	/**
	 * Sets the value of the validation property.
	 * 
	 */
	public void setValidation( Validation value ) {
		this.validation = value;
	}

	/**
	 * Gets the value of the issueOwnerField property.
	 * 
	 */
	public IssueOwnerField getIssueOwnerField() {
		return this.issueOwnerField;
	}

	@Override
	public String toString() {
		// Children are printed through their own toString, so nested values appear inline.
		return new ToStringBuilder( this ).append( "validation", this.validation )
				.append( "issueOwnerField", this.issueOwnerField ).toString();
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o )
			return true;
		if ( o == null || getClass() != o.getClass() )
			return false;
		Doc other = (Doc)o;
		return new EqualsBuilder().append( this.validation, other.validation )
				.append( this.issueOwnerField, other.issueOwnerField ).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append( this.validation ).append( this.issueOwnerField )
				.toHashCode();
	}

}
