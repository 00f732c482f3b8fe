/*
 * Binds an if element that pairs one condition with one actions element; each field stays null
 * when its element is absent from the XML. The Condition in turn holds an AND field and an OR
 * field, and through them the nested groups of this package are reached. Equality and hash codes
 * combine both children and handle nulls.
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

/**
 * This class represents &lt;if&gt;
 */
@XmlRootElement(name = "if")
@XmlAccessorType( XmlAccessType.NONE ) 
public class If implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Bound as a full Condition object, unlike the condition entries inside AND and OR groups,
	 * which are kept as plain strings.
	 */
	@XmlElement( name = "condition" )
	protected Condition condition;

	@XmlElement( name = "actions" )
	protected Actions actions;

	/**
	 * Gets the value of the condition property.
	 * 
	 */
	public Condition getCondition() {
		return this.condition;
	}

	/**
	 * Sets the value of the condition property.
	 * 
	 */
	public void setCondition( Condition value ) {
		this.condition = value;
	}

	/**
	 * Gets the value of the actions property.
	 * 
	 */
	public Actions getActions() {
		return this.actions;
	}

	/**
	 * Sets the value of the actions property.
	 * 
	 */
	public void setActions( Actions value ) {
		this.actions = value;
	}

	@Override
	public String toString() {
		return new ToStringBuilder( this ).append( "condition", this.condition )
				.append( "actions", this.actions ).toString();
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o )
			return true;
		if ( o == null || getClass() != o.getClass() )
			return false;
		If other = (If)o;
		// Two If objects are equal only when both condition and actions match, and two nulls count
		// as a match.
		return new EqualsBuilder().append( this.condition, other.condition )
				.append( this.actions, other.actions ).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append( this.condition ).append( this.actions ).toHashCode();
	}

}
