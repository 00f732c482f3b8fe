package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.response.xml.adapter.ElementTypeAdapter;
import com.mivarex.commons.commands.response.xml.adapter.VersionAdapter;
import com.mivarex.commons.commands.response.xml.adapter.YesNoValueAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <p/>
 * Vfdc information for a specified location
 * <p/>
 * This follows the format of the element in a Vfdc log
 * <p/>
 * The <code>elemType</code> attribute of the log is translated by the
 * ElementTypeAdapter.
 */
@XmlRootElement(name="element")
@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public class CPElement {

	private static final long serialVersionUID = 0L;

    /**
     * With XmlAccessType.NONE, only annotated fields are bound. Each attribute name is given
     * explicitly and need not match the accessor names; for example, basis_version backs
     * getNamedVersion.
     */
    @XmlAttribute(name="id")
    private Long _id;	
	
    @XmlAttribute(name="location")
    private String _location;

    @XmlAttribute(name="real_version")
    @XmlJavaTypeAdapter(VersionAdapter.class)    
    private Version _realVersion;
    
    /**
     * real and real_version are separate attributes kept in separate fields, and both go through
     * VersionAdapter.
     */
    @XmlAttribute(name="real")
    @XmlJavaTypeAdapter(VersionAdapter.class)    
    private Version _real;
    
    @XmlAttribute(name="basis_version")
    @XmlJavaTypeAdapter(VersionAdapter.class)    
    private Version _basisVersion;

    /**
     * Starts as false, so a log without a dir attribute yields false rather than null.
     * YesNoValueAdapter converts the attribute only when it is present.
     */
    @XmlAttribute(name="dir")
    @XmlJavaTypeAdapter(YesNoValueAdapter.class)    
    private Boolean _dir = false;
    
    @XmlAttribute(name="elemType")
    @XmlJavaTypeAdapter(ElementTypeAdapter.class)    
    private ElementType _elementType;
    
    //
    // Setters/Getters
    //
    /**
     * Element id from the element log entry
     * @return id in vfc
     */
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    /**
     * Element location in this stream
     * @return location
     */
    public String getLocation() {
        return _location;
    }

    public void setLocation(String location) {
        this._location = location;
    }

    /**
     * Version of the selected element in this stream
     * @return version
     */
    public Version getRealVersion() {
        return _realVersion;
    }

    public void setRealVersion(Version realVersion) {
        this._realVersion = realVersion;
    }

    /**
     * 
     * @return real value
     */
    public Version getReal() {
        return _real;
    }

    public void setReal(Version real) {
        this._real = real;
    }   
    
    /**
     * Name of the named version displayed for this element
     * @return basis version
     */
    public Version getNamedVersion() {
        // Returns the basis_version attribute, which this getter and its setter call the named
        // version.
        return _basisVersion;
    }

    public void setNamedVersion(Version namedVersion) {
        this._basisVersion = namedVersion;
    }  
    
    /**
     * Directory indicator
     * @return  directory: true / not directory: false
     */
    public Boolean getDir() {
        return _dir;
    }

    /**
     * Accepts null, so getDir can return null after this call even though the field starts as
     * false.
     */
    public void setDir(Boolean dir) {
        this._dir = dir;
    }  
    
    /**
     * Element versionless type for this vfc entry
     * @return  element type
     */
    public ElementType getElementType() {
        return _elementType;
    }

    public void setElementType(ElementType elementType) {
        this._elementType = elementType;
    }  
    
    //
    // Overrides methods
    //
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("id", _id)
                .append("location", _location)
                .append("isDirectory", _dir)
                .append("type", _elementType)
                .append("named version", _basisVersion)
                .append("real version", _realVersion)
                .append("real", _real)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check keeps subclass instances from ever equalling a CPElement.
        if (o == null || getClass() != o.getClass()) return false;

        CPElement that = (CPElement) o;

        return new EqualsBuilder()
                .append(_id, that._id)
                .append(_location, that._location)
                .append(_basisVersion, that._basisVersion)
                .append(_realVersion, that._realVersion)
                .append(_real, that._real)
                .append(_dir, that._dir)
                .append(_elementType, that._elementType)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // hashCode leaves out the real version. This is allowed because every field it hashes is
        // also compared by equals, so equal elements still hash alike. Elements that differ only
        // in real version share a hash.
        return new HashCodeBuilder()
                .append(_id)
                .append(_location)
                .append(_basisVersion)
                .append(_real)
                .append(_dir)
                .append(_elementType)
                .toHashCode();
    }
}
