/*
 * Serializable value object for one record of an Anc log: the element's location, stream name and
 * version, bound by JAXB to attributes of an element tag. Because the accessor type is NONE, JAXB
 * reads and writes only the three annotated fields; the getters and setters serve Java callers.
 * equals, hashCode and toString all work over the same three fields.
 */
package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.response.xml.adapter.VersionAdapter;

import java.io.Serializable;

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
 * Anc information for an Anc log entry
 * <p/>
 * This follows the format of the anc element in an Anc log
 */
@XmlRootElement(name="element")
@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public class AncElement implements Serializable {
    private static final long serialVersionUID = 0L;
    
    /**
     * Each field stays null when its attribute is absent from the XML; the commons-lang builders
     * used by equals and hashCode accept null values.
     */
    @XmlAttribute(name="location")
    private String _location;
    
    @XmlAttribute(name="stream")
    private String _stream;
    
    /**
     * VersionAdapter converts between the attribute text and a Version object.
     */
    @XmlAttribute(name="version")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    private Version _version;

    public AncElement() {
    }

    //
    // Setters/Getters
    //    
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
     * Stream name of currently displayed element
     * @return stream
     */
    public String getStream() {
        return _stream;
    }

    public void setStream(String stream) {
        this._stream = stream;
    }

    /**
     * Version of the selected element in this stream
     * @return version
     */
    public Version getVersion() {
    	return _version;
    }

    public void setVersion(Version version) {
        this._version = version;
    }    
    
    //
    // Overrides methods
    //
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("version", _version)
                .append("location", _location)
                .append("stream", _stream)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass never equals an AncElement,
        // which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        AncElement that = (AncElement) o;

        return new EqualsBuilder()
                .append(_version, that._version)
                .append(_stream, that._stream)
                .append(_location, that._location)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so objects that are equal hash alike.
        return new HashCodeBuilder()
                .append(_version)
                .append(_stream)
        		.append(_location)
                .toHashCode();
    }
}
