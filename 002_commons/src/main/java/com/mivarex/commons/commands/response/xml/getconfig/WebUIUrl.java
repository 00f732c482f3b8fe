/*
 * Holds the one attribute of a webui XML element as a read-only string. With access type NONE and
 * no setter, JAXB fills the annotated field directly when unmarshalling. Equality, hashing and
 * text all use that single value, so they stay consistent with each other.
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

@XmlRootElement(name = "webui")
@XmlAccessorType(XmlAccessType.NONE)
public class WebUIUrl implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * No explicit name is given, so JAXB derives the attribute name from the field name, and
     * renaming the field changes which attribute is read.
     */
    @XmlAttribute
    protected String _url;

    /**
     * Gets the value of the url property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getURL() {
        return _url;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("url", _url)
                .toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final WebUIUrl other = (WebUIUrl) o;
        // EqualsBuilder compares null-safely, so two instances that both lack the attribute are
        // equal.
        return new EqualsBuilder()
                .append(_url, other._url)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(_url)
                .toHashCode();
    }
}
