/*
 * Maps one Element entry, binding fifteen attributes straight onto private fields because the
 * accessor type is FIELD. Only number, name, kind, type and the active flag have setters. The
 * other ten fields have getters only, and no method here sets them, so their values come from JAXB
 * writing the fields during unmarshalling. toString, equals and hashCode each use all fifteen
 * fields.
 */
package com.mivarex.commons.commands.response.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement(name = "Element")
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class WSShowElement {

    /**
     * Static, so JAXB does not bind it as an attribute.
     */
    private static final long serialVersionUID = 1L;

    @XmlAttribute(name = "Number")
    private String _number;

    @XmlAttribute(name = "Name")
    private String _name;

    @XmlAttribute(name = "Kind")
    private String _kind;

    @XmlAttribute(name = "Type")
    private String _type;

    /**
     * A primitive boolean, so when isActive is missing from the XML the value stays false rather
     * than null. The same holds for hidden below.
     */
    @XmlAttribute(name = "isActive")
    private boolean _isActive;

    @XmlAttribute(name = "user_id")
    private String _userId;

    /**
     * The user_name attribute lands in _user and is read through getUser.
     */
    @XmlAttribute(name = "user_name")
    private String _user;

    /**
     * Attribute names are case-sensitive and mixed here: hidden, isActive and depot are lowercase
     * or camelCase, while most start with a capital. A name that differs from the XML by case
     * leaves the field at its default.
     */
    @XmlAttribute(name = "hidden")
    private boolean _isHidden;

    @XmlAttribute(name = "Storage")
    private String _storage;

    @XmlAttribute(name = "Host")
    private String _host;

    @XmlAttribute(name = "Stream")
    private String _stream;

    @XmlAttribute(name = "Target_trans")
    private String _targetTrans;

    @XmlAttribute(name = "Trans")
    private String _trans;

    @XmlAttribute(name = "EOL")
    private String _eol;

    @XmlAttribute(name = "depot")
    private String _depot;

    public String getUserId() {
        return _userId;
    }

    public String getUser() {
        return _user;
    }

    public boolean isHidden() {
        return _isHidden;
    }

    public String getStorage() {
        return _storage;
    }

    public String getHost() {
        return _host;
    }

    public String getStream() {
        return _stream;
    }

    public String getTargetTrans() {
        return _targetTrans;
    }

    public String getTrans() {
        return _trans;
    }

    public String getEol() {
        return _eol;
    }

    public String getDepot() {
        return _depot;
    }

    public String getNumber() {
        return _number;
    }

    public void setNumber(String number) {
        this._number = number;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getKind() {
        return _kind;
    }

    public void setKind(String kind) {
        this._kind = kind;
    }

    /**
     * The setter is named setIsActive while the getter is isActive. Because fields are bound
     * directly, this naming has no effect on the XML.
     */
    public void setIsActive(boolean isActive) {
        this._isActive = isActive;
    }

    public boolean isActive() {
        return _isActive;
    }

    /**
     * The labels are lowercased or camelCased field names, not the XML attribute names. For
     * example, _targetTrans prints as targetTrans, while its XML name is Target_trans.
     */
    public String toString() {
        return new ToStringBuilder(this)
            .append("number", _number)
            .append("name", _name)
            .append("kind", _kind)
            .append("type", _type)
            .append("userId", _userId)
            .append("user", _user)
            .append("hidden", _isHidden)
            .append("storage", _storage)
            .append("host", _host)
            .append("stream", _stream)
            .append("targetTrans", _targetTrans)
            .append("trans", _trans)
            .append("eol", _eol)
            .append("depot", _depot)
            .append("isActive", _isActive)
        .toString();
    }

    /**
     * The getClass check rejects subclasses. The strings are compared null-safely and the two
     * booleans by value, so a missing hidden and hidden="false" read in as equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        final WSShowElement that = (WSShowElement) o;

        return new EqualsBuilder()
            .append(_number, that._number)
            .append(_name, that._name)
            .append(_kind, that._kind)
            .append(_type, that._type)
            .append(_userId, that._userId)
            .append(_user, that._user)
            .append(_isHidden, that._isHidden)
            .append(_storage, that._storage)
            .append(_host, that._host)
            .append(_stream, that._stream)
            .append(_targetTrans, that._targetTrans)
            .append(_trans, that._trans)
            .append(_eol, that._eol)
            .append(_depot, that._depot)
            .append(_isActive, that._isActive)
        .isEquals();
    }

    /**
     * Appends the same fifteen fields that equals compares, so equal entries produce equal hashes.
     */
    public int hashCode() {
        return new HashCodeBuilder()
            .append(_number)
            .append(_name)
            .append(_kind)
            .append(_type)
            .append(_userId)
            .append(_user)
            .append(_isHidden)
            .append(_storage)
            .append(_host)
            .append(_stream)
            .append(_targetTrans)
            .append(_trans)
            .append(_eol)
            .append(_depot)
            .append(_isActive)
        .toHashCode();
    }
}
