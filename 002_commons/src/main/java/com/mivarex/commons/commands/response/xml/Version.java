/*
 * Wraps a single version string that JAXB reads from and writes to the element's text content, and
 * getStreamIdPart derives a suffix from it. JAXB needs the no-argument constructor, while code can
 * use the string constructor. Equality and hashing rest on the string alone.
 */
package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlType
public class Version implements Serializable {

    private static final long serialVersionUID = 0L;
    private String _value;

    public Version() {
        // nothing to do here
    }

    public Version(String value) {
        _value = value;
    }

    @XmlValue
    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    /**
     * XmlTransient keeps this derived value out of the XML. It returns the text from the first
     * backslash onward, backslash included, so "5\12" gives "\12". A null value, or one with no
     * backslash, gives null.
     */
    @XmlTransient
    public String getStreamIdPart() {
        int idx = 0;
        if (_value != null && (-1 != (idx = _value.indexOf('\\')))) {
            return _value.substring(idx);
        }
        return null;
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("value", _value)
        .toString();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        final Version version = (Version) o;

        return new EqualsBuilder()
            .append(_value, version._value)
        .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder()
            .append(_value)
        .toHashCode();
    }
}
