/*
 * Holds one named entry read from or written to XML as an element tag with three attributes:
 * location, parent_id and link_target. Only the three annotated fields take part in binding.
 * Equality, hashing and the text form are all built from the same three values.
 */
package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Access type NONE keeps the getters and setters out of the XML mapping, so renaming one of them
 * does not change the document format.
 */
@XmlRootElement(name = "element")
@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public class NameElement implements Serializable {

    /** Serialization Constant. */
    private static final long serialVersionUID = 0;

    /** The relative location of the file. */
    @XmlAttribute(name = "location")
    private String _location;

    /**
     * A Long rather than a long, so a missing parent_id attribute leaves null instead of 0.
     */
    @XmlAttribute(name = "parent_id")
    private Long _parentId;

    @XmlAttribute(name = "link_target")
    private String _linkTarget;

    public String getLocation() {
        return _location;
    }

    public void setLocation(String location) {
        _location = location;
    }

    public void setParentId(Long parentId) {
        _parentId = parentId;
    }

    public Long getParentId() {
        return _parentId;
    }

    public void setLinkTarget(String linkTarget) {
        _linkTarget = linkTarget;
    }

    public String getLinkTarget() {
        return _linkTarget;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("parentId", _parentId).append("location", _location)
                .append("linkTarget", _linkTarget).toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        NameElement other = (NameElement) o;
        // EqualsBuilder compares each pair null-safely, so two instances whose attributes are all
        // unset are equal.
        return new EqualsBuilder().append(_parentId, other._parentId).append(_linkTarget, other._linkTarget)
                .append(_location, other._location).isEquals();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so objects that are equal also hash alike.
        return new HashCodeBuilder().append(_parentId).append(_linkTarget).append(_location).toHashCode();
    }
}
