/*
 * Describes one element rule bound to an element XML tag, with six attributes mapped straight onto
 * the private fields: kind, elemType, dir, location, setInStream and options. The getters and
 * setters only read and write those fields. equals, hashCode and toString all use all six fields.
 * Because dir and options are primitives, an absent attribute reads as false or 0 and can't be
 * told apart from an explicit false or 0.
 */
package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Response element describing an element rule.
 */
@XmlRootElement(name = "element")
@XmlType
public class RuleElement implements Serializable {

    /** Serialization Constant. */
    private static final long serialVersionUID = 0;

    /** The kind of rule. */
    @XmlAttribute(name = "kind")
    private String _kind;

    /** The element type of the rule. */
    @XmlAttribute(name = "elemType")
    private String _elemType;

    /** True if location path is a directory. */
    @XmlAttribute(name = "dir")
    private boolean _dir;

    /** Path of rule location. */
    @XmlAttribute(name = "location")
    private String _location;

    /** Stream where rule set. */
    @XmlAttribute(name = "setInStream")
    private String _setInStream;

    /** Rule options. */
    @XmlAttribute(name = "options")
    private int _options;

    public String getKind() {
        return _kind;
    }

    /**
     * The parameter shadows the field, so the this qualifier is what makes the assignment reach
     * the field; the other setters in this class depend on it in the same way.
     */
    public void setKind(String _kind) {
        this._kind = _kind;
    }

    public String getElemType() {
        return _elemType;
    }

    public void setElemType(String _elemType) {
        this._elemType = _elemType;
    }

    /**
     * Uses the get prefix and not is, even though the value is a boolean.
     */
    public boolean getDir() {
        return _dir;
    }

    public void setDir(boolean _dir) {
        this._dir = _dir;
    }

    public String getLocation() {
        return _location;
    }

    public void setLocation(String _location) {
        this._location = _location;
    }

    public String getSetInStream() {
        return _setInStream;
    }

    public void setSetInStream(String _setInStream) {
        this._setInStream = _setInStream;
    }

    /**
     * @return the _options
     */
    public int getOptions() {
        // Returned as a raw int exactly as read from the options attribute; no single bit is
        // decoded here.
        return _options;
    }

    /**
     * @param options the _options to set
     */
    public void setOptions(int options) {
        this._options = options;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Lists all six attributes, including the primitive dir and options values, which always
        // print.
        return new ToStringBuilder(this).append("kind", _kind).append("elemType", _elemType).append("dir", _dir)
                .append("location", _location).append("setInStream", _setInStream).append("options", _options)
                .toString();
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

        RuleElement other = (RuleElement) o;
        // Strings are compared null-safely and the boolean and int are compared by value. An
        // absent string attribute therefore matches only another absent one, not an empty string.
        return new EqualsBuilder().append(_kind, other._kind).append(_elemType, other._elemType).append(_dir, other._dir)
                .append(_location, other._location).append(_setInStream, other._setInStream)
                .append(_options, other._options).isEquals();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Appends the same six fields in the same order as equals, which keeps the equals and
        // hashCode contract.
        return new HashCodeBuilder().append(_kind).append(_elemType).append(_dir).append(_location).append(_setInStream)
                .append(_options).toHashCode();
    }
}
