/*
 * Binds one AND group of a nested condition tree, holding lists of child AND and OR groups, term
 * strings and condition strings. Accessor type NONE means JAXB reads and writes only the annotated
 * fields, never the getters. AND and OR refer to each other, so groups can nest to any depth.
 * Equals, hashCode and toString all cover the same four lists.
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
 * &lt;xs:element name="AND"&gt;
 *   &lt;xs:complexType&gt;
 *     &lt;xs:choice maxOccurs="unbounded" minOccurs="0"&gt;
 *       &lt;xs:element ref="AND"/&gt;
 *       &lt;xs:element ref="OR"/&gt;
 *       &lt;xs:element type="xs:string" name="term"/&gt;
 *       &lt;xs:element ref="condition"/&gt;
 *     &lt;/xs:choice&gt;
 *   &lt;/xs:complexType&gt;
 * &lt;/xs:element&gt;
 */
@XmlRootElement( name = "AND" )
@XmlAccessorType( XmlAccessType.NONE ) 
public class AND implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each list starts empty, so a group with no such children reads as an empty list instead of
	 * null.
	 */
	@XmlElement( name = "AND", type = AND.class )
	protected List<AND> and = new ArrayList<AND>();

	@XmlElement( name = "OR", type = OR.class )
	protected List<OR> or = new ArrayList<OR>();

	@XmlElement( name = "term", type = String.class )
	protected List<String> term = new ArrayList<String>();

	/**
	 * Condition children are kept only as strings, not bound as Condition objects.
	 */
	@XmlElements( @XmlElement( name = "condition" ) )
	protected List<String> condition = new ArrayList<String>( 0 );

	public List<AND> getAND() {
		return this.and;
	}

	/**
	 * The given list is stored as is, not copied, so later changes made by the caller show here,
	 * and a null argument is stored too.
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
		return new ToStringBuilder( this ).append( "term", this.term ).append( "or", this.or )
				.append( "and", this.and ).append( "condition", this.condition ).toString();
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o )
			return true;
		if ( o == null || getClass() != o.getClass() )
			return false;
		AND other = (AND)o;
		// Lists compare with List.equals, so the same children in another order make two groups
		// unequal.
		return new EqualsBuilder().append( this.term, other.term ).append( or, other.or )
				.append( and, other.and ).append( condition, other.condition ).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append( this.term ).append( this.or ).append( this.and )
				.append( this.condition ).toHashCode();
	}

}
