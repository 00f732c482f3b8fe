/*
 * Carries one element entry made of four strings: id, stream id, location and stream. Each is
 * bound from its private field to an attribute of a root element named element. The getters and
 * setters only copy field values. toString and equals cover all four fields.
 */
package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement(name = "element")
@XmlType
public class WIPElement implements Serializable {

    private static final long serialVersionUID = 0;

    /**
     * The attribute names come from these field annotations, so renaming a field does not change
     * the XML, but changing a name string does.
     */
    @XmlAttribute(name = "id")
    private String _id;

    /**
     * The stream_id attribute lives in _stream_id and is reached through getStreamId and
     * setStreamId.
     */
    @XmlAttribute(name = "stream_id")
    private String _stream_id;

    @XmlAttribute(name = "location")
    private String _location;

    @XmlAttribute(name = "stream")
    private String _stream;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getStreamId() {
        return _stream_id;
    }

    public void setStreamId(String streamId) {
        _stream_id = streamId;
    }

    public String getLocation() {
        return _location;
    }

    public void setLocation(String location) {
        _location = location;
    }

    public String getStream() {
        return _stream;
    }

    public void setStream(String stream) {
        _stream = stream;
    }

    /**
     * Prints the four fields in the default ToStringBuilder style: class name, identity hash and
     * label=value pairs.
     */
    public String toString() {
        return new ToStringBuilder(this)
        .append("id", _id)
        .append("stream_id", _stream_id)
        .append("location", _location)
        .append("stream", _stream)
        .toString();
    }

    /**
     * The getClass check rejects subclasses and other types. The four strings are then compared
     * null-safely, so two missing attributes count as equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        final WIPElement that = (WIPElement) o;

        return new EqualsBuilder()
        .append(_id, that._id)
        .append(_stream_id, that._stream_id)
        .append(_location, that._location)
        .append(_stream, that._stream)
        .isEquals();
    }

    /**
     * Feeds the appended values through HashCodeBuilder in order, so the same values appended in a
     * different order would give a different hash.
     */
    public int hashCode() {
        return new HashCodeBuilder()
            .append(_id)
            .append(_stream_id)
            .append(_location)
            .append(_stream_id)
        .toHashCode();
    }
}
