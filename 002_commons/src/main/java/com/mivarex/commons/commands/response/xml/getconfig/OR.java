/*
 * Binds one OR group with the same four lists as AND: child AND and OR groups, term strings and
 * condition strings. JAXB fills them through the fields alone. The two classes nest inside each
 * other to any depth. Because equals checks getClass, an OR never equals an AND with identical
 * lists.
 */
package com.mivarex.commons.commands.response.xml.getconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This class represents &lt;OR&gt; tag.
 * 
 */
@XmlRootElement( name = "OR" )
@XmlAccessorType( XmlAccessType.NONE ) 
public class OR implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each list starts empty, so missing children read as an empty list rather than null.
	 */
	@XmlElement( name = "AND", type = AND.class )
	protected List<AND> and = new ArrayList<AND>();

	@XmlElement( name = "OR", type = OR.class )
	protected List<OR> or = new ArrayList<OR>();

	@XmlElement( name = "term", type = String.class )
	protected List<String> term = new ArrayList<String>();

	/**
	 * Condition children are kept as strings rather than as Condition objects.
	 */
	@XmlElements( @XmlElement( name = "condition" ) )
	protected List<String> condition = new ArrayList<String>();

	public List<AND> getAND() {
		return this.and;
	}

	/**
	 * Stored without copying, so the caller's list is shared, and a null argument leaves the field
	 * null.
	 */
	public void setAND( List<AND> and ) {
		this.and = and;
	}

	public List<OR> getOR() {
		return this.or;
	}

	public void setOR( final List<OR> or ) {
		this.or = or;
	}

	public List<String> getTerm() {
		return this.term;
	}

	public void setTerm( final List<String> term ) {
		this.term = term;
	}

	public List<String> getCondition() {
		return this.condition;
	}

	public void setCondition( final List<String> condition ) {
		this.condition = condition;
	}

	@Override
	public String toString() {
		return new ToStringBuilder( this ).append( "and", this.and ).append( "or", this.or )
				.append( "term", this.term ).append( "condition", this.condition ).toString();
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o )
			return true;
		if ( o == null || getClass() != o.getClass() )
			return false;
		OR other = (OR)o;
		// List.equals makes child order count, so the same terms in another order are unequal.
		return new EqualsBuilder().append( this.and, other.and ).append( this.or, other.or )
				.append( this.term, other.term ).append( condition, other.condition ).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append( this.and ).append( this.or ).append( this.term )
				.append( this.condition ).toHashCode();
	}

}
