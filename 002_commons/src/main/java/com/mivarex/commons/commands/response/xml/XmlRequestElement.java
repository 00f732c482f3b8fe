/*
 * Describes one element for a request and binds its six fields to attributes of an element named
 * element. With accessor type NONE, only the annotated fields take part in the XML. An instance
 * can be built empty, or copied from a CPElement, in which case the source's named version lands
 * in the basis_version attribute. Version, directory and element-type values go through their
 * adapters.
 */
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

@XmlRootElement(name = "element")
@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public class XmlRequestElement {

    private static final long serialVersionUID = 0L;

    @XmlAttribute(name = "id")
    private Long _id;

    @XmlAttribute(name = "location")
    private String _location;

    @XmlAttribute(name = "real")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    private Version _real;

    @XmlAttribute(name = "basis_version")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    private Version _basisVersion;

    @XmlAttribute(name = "dir")
    @XmlJavaTypeAdapter(YesNoValueAdapter.class)
    private Boolean _dir = false;

    @XmlAttribute(name = "elemType")
    @XmlJavaTypeAdapter(ElementTypeAdapter.class)
    private ElementType _elementType;

    public XmlRequestElement() {
        // nothing to do here
    }

    /**
     * Copies the six values one by one from the source. A null element throws NullPointerException
     * at the first call, before any field is set.
     */
    public XmlRequestElement(CPElement element) {
        _id = element.getId();
        // The source's named version becomes the basis_version attribute. getNamedVersion and
        // setNamedVersion below reach this same field under the named-version name.
        _basisVersion = element.getNamedVersion();
        _dir = element.getDir();
        _elementType = element.getElementType();
        _location = element.getLocation();
        _real = element.getReal();
    }

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public String getLocation() {
        return _location;
    }

    public void setLocation(String location) {
        _location = location;
    }

    public Version getReal() {
        return _real;
    }

    public void setReal(Version real) {
        _real = real;
    }

    public Version getNamedVersion() {
        return _basisVersion;
    }

    public void setNamedVersion(Version namedVersion) {
        _basisVersion = namedVersion;
    }

    public Boolean getDir() {
        return _dir;
    }

    public void setDir(Boolean dir) {
        _dir = dir;
    }

    public ElementType getElementType() {
        return _elementType;
    }

    public void setElementType(ElementType elementType) {
        _elementType = elementType;
    }

    /**
     * The labels are descriptive ("isDirectory", "named version") rather than the XML attribute
     * names dir and basis_version.
     */
    public String toString() {
        return new ToStringBuilder(this)
            .append("id", _id)
            .append("location", _location)
            .append("isDirectory", _dir)
            .append("type", _elementType)
            .append("named version", _basisVersion)
            .append("real version", _real)
        .toString();
    }

    /**
     * The getClass check rejects subclasses. The six fields are then compared null-safely, with
     * each Version compared by its string value.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        final XmlRequestElement that = (XmlRequestElement) o;

        return new EqualsBuilder()
            .append(_id, that._id)
            .append(_location, that._location)
            .append(_basisVersion, that._basisVersion)
            .append(_real, that._real)
            .append(_dir, that._dir)
            .append(_elementType, that._elementType)
        .isEquals();
    }

    /**
     * Appends the same six fields that equals compares, so equal elements hash alike. A field
     * added to equals must also be appended here.
     */
    public int hashCode() {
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
