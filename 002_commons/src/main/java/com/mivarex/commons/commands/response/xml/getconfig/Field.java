package com.mivarex.commons.commands.response.xml.getconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * One field definition, taken mostly from attributes. Attributes that are absent leave the Integer
 * and String properties null.
 */
@XmlRootElement( name = "field" )
@XmlAccessorType( XmlAccessType.NONE ) 
public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute
	protected String name;

	/**
	 * cName has no annotation and is never read from or written to XML; it is set only through
	 * setColumnName. It still takes part in equals, hashCode and toString.
	 */
	protected String cName;

	@XmlAttribute
	protected String sort = "none";

	@XmlAttribute
	protected Integer sortSeqNum = Integer.valueOf( -1 );

	@XmlElements( @XmlElement( name = "value" ) )
	protected List<String> value = new ArrayList<String>();

	@XmlAttribute
	protected Integer fid;

	@XmlAttribute
	protected String granularity;

	@XmlAttribute
	protected Integer height;

	/**
	 * Primitive boolean: a missing attribute reads as false, and the getter never returns null.
	 */
	@XmlAttribute
	protected boolean isHidden;

	@XmlAttribute
	protected String label;

	@XmlAttribute
	protected String listName;

	@XmlAttribute
	protected boolean prependLogMode;

	@XmlAttribute
	protected Integer relationshipType;

	@XmlAttribute
	protected Integer reportWidth;

	@XmlAttribute
	protected String timespanUnit;

	@XmlAttribute
	protected String type;

	@XmlAttribute
	protected Integer width;

	/**
	 * Gets the value of the value property.
	 * 
	 */
	public List<String> getValue() {
		return this.value;
	}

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

	/**
	 * Gets the value of the granularity property.
	 * 
	 */
	public String getGranularity() {
		return this.granularity;
	}

	/**
	 * Sets the value of the granularity property.
	 * 
	 */
	public void setGranularity( String value ) {
		this.granularity = value;
	}

	/**
	 * Gets the value of the height property.
	 * 
	 */
	public Integer getHeight() {
		return this.height;
	}

	/**
	 * Sets the value of the height property.
	 * 
	 */
	public void setHeight( Integer value ) {
		this.height = value;
	}

	/**
	 * Gets the value of the isHidden property.
	 * 
	 */
	public Boolean isIsHidden() {
		return this.isHidden;
	}

	/**
	 * Sets the value of the isHidden property.
	 * 
	 */
	public void setIsHidden( Boolean value ) {
		this.isHidden = value;
	}

	/**
	 * Gets the value of the label property.
	 * 
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * Sets the value of the label property.
	 * 
	 */
	public void setLabel( String value ) {
		this.label = value;
	}

	/**
	 * Gets the value of the listName property.
	 * 
	 */
	public String getListName() {
		return this.listName;
	}

	/**
	 * Sets the value of the listName property.
	 * 
	 */
	public void setListName( String value ) {
		this.listName = value;
	}

	/**
	 * Gets the value of the prependLogMode property.
	 * 
	 */
	public Boolean isPrependLogMode() {
		return this.prependLogMode;
	}

	/**
	 * Sets the value of the prependLogMode property.
	 * 
	 */
	public void setPrependLogMode( Boolean value ) {
		this.prependLogMode = value;
	}

	/**
	 * Gets the value of the relationshipType property.
	 * 
	 */
	public Integer getRelationshipType() {
		return this.relationshipType;
	}

	/**
	 * Sets the value of the relationshipType property.
	 * 
	 */
	public void setRelationshipType( Integer value ) {
		this.relationshipType = value;
	}

	/**
	 * Gets the value of the reportWidth property.
	 * 
	 */
	public Integer getReportWidth() {
		return this.reportWidth;
	}

	/**
	 * Sets the value of the reportWidth property.
	 * 
	 */
	public void setReportWidth( Integer value ) {
		this.reportWidth = value;
	}

	/**
	 * Gets the value of the timespanUnit property.
	 * 
	 */
	public String getTimespanUnit() {
		return this.timespanUnit;
	}

	/**
	 * Sets the value of the timespanUnit property.
	 * 
	 */
	public void setTimespanUnit( String value ) {
		this.timespanUnit = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 */
	public void setType( String value ) {
		this.type = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 */
	public void setName( String value ) {
		this.name = value;
	}

	/**
	 * Gets the value of the sort property.
	 * 
	 */
	public String getSort() {
		return this.sort;
	}

	/**
	 * Sets the value of the sort property.
	 * 
	 */
	public void setSort( String value ) {
		this.sort = value;
	}

	/**
	 * Gets the value of the sortSeqNum property.
	 * 
	 */
	public Integer getSortSeqNum() {
		return this.sortSeqNum;
	}

	/**
	 * Sets the value of the sortSeqNum property.
	 * 
	 */
	public void setSortSeqNum( Integer value ) {
		this.sortSeqNum = value;
	}

	/**
	 * Gets the value of the width property.
	 * 
	 */
	public Integer getWidth() {
		return this.width;
	}

	/**
	 * Sets the value of the width property.
	 * 
	 */
	public void setWidth( Integer value ) {
		this.width = value;
	}

	/**
	 * Set name of the column.
	 */
	public void setColumnName( final String cName ) {
		this.cName = cName;
	}

	public String getColumnName() {
		return this.cName;
	}

	@Override
	public String toString() {
		return new ToStringBuilder( this ).append( "name", this.name ).append( "cName", this.cName )
				.append( "sort", this.sort ).append( "sortSeqNum", this.sortSeqNum )
				.append( "width", this.width ).append( "fid", this.fid )
				.append( "granularity", this.granularity ).append( "height", this.height )
				.append( "isHidden", this.isHidden ).append( "label", this.label )
				.append( "listName", this.listName ).append( "prependLogMode", this.prependLogMode )
				.append( "relationshipType", this.relationshipType )
				.append( "reportWidth", this.reportWidth )
				.append( "timespanUnit", this.timespanUnit ).append( "type", this.type ).toString();
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o )
			return true;
		if ( o == null || getClass() != o.getClass() )
			return false;
		Field other = (Field)o;
		// Any property added to this class must be added here and in hashCode, or equal objects
		// could hash differently.
		return new EqualsBuilder().append( this.name, other.name ).append( this.cName, other.cName )
				.append( this.sort, other.sort ).append( this.sortSeqNum, other.sortSeqNum )
				.append( this.width, other.width ).append( this.fid, other.fid )
				.append( this.granularity, other.granularity ).append( this.height, other.height )
				.append( this.isHidden, other.isHidden ).append( this.label, other.label )
				.append( this.listName, other.listName )
				.append( this.prependLogMode, other.prependLogMode )
				.append( this.relationshipType, other.relationshipType )
				.append( this.reportWidth, other.reportWidth )
				.append( this.timespanUnit, other.timespanUnit ).append( this.type, other.type )
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append( this.name ).append( this.cName ).append( this.sort )
				.append( this.sortSeqNum ).append( this.width ).append( this.fid )
				.append( this.granularity ).append( this.height ).append( this.isHidden )
				.append( this.label ).append( this.listName ).append( this.prependLogMode )
				.append( this.relationshipType ).append( this.reportWidth ).append( this.timespanUnit )
				.append( this.type ).toHashCode();
	}

}
