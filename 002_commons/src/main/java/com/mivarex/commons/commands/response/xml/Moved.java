/*
 * Records a move from a source path to a destination path, bound by JAXB to the source and dest
 * attributes of a move type. Equality and hashing use both strings, so two moves match only when
 * their sources match and their destinations match.
 */
package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlType(name = "move")
public class Moved implements Serializable {

    private static final long serialVersionUID = 0;

    private String _source;
    private String _destination;

    @XmlAttribute(name = "source")
    public String getSource() {
        return _source;
    }

    public void setSource(String source) {
        _source = source;
    }

    /**
     * The XML attribute is named dest, not destination; changing this name changes which attribute
     * is read and written.
     */
    @XmlAttribute(name = "dest")
    public String getDestination() {
        return _destination;
    }

    public void setDestination(String destination) {
        _destination = destination;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("source", _source).
                append("destination", _destination).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than an exact class check, so a subclass instance with the same
        // source and destination compares equal, and null fails the test.
        if (!(o instanceof Moved)) {
            return false;
        }

        Moved other = (Moved) o;
        return new EqualsBuilder().append(_source, other._source).append(_destination, other._destination).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(_source).append(_destination).toHashCode();
    }
}
