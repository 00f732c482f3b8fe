/*
 * Binds an issueOwnerField element whose only data is a fid attribute held as text. It has a
 * getter and no setter, so the value comes from unmarshalling. Equality, hashing and toString all
 * use that one value.
 */
package com.mivarex.commons.commands.response.xml.getconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement( name = "issueOwnerField" )
@XmlAccessorType( XmlAccessType.NONE )
public class IssueOwnerField implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute
	protected String _fid;

	/**
	 * Gets the value of the fid property.
	 * 
	 */
	public String getFid() {
		// Returns the raw text, unlike the Integer fid of LookupField, so callers must parse it
		// themselves.
		return this._fid;
	}

	@Override
	public String toString() {
		return new ToStringBuilder( this ).append( "fid", this._fid ).toString();
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o )
			return true;
		if ( o == null || getClass() != o.getClass() )
			return false;
		IssueOwnerField other = (IssueOwnerField)o;
		return new EqualsBuilder().append( this._fid, other._fid ).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append( this._fid ).toHashCode();
	}

}
