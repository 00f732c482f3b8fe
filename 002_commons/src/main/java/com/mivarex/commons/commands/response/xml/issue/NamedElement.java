package com.mivarex.commons.commands.response.xml.issue;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * One field of an Issue: &lt;namedElement name="status" fid="3"&gt;Open&lt;/namedElement&gt;. The
 * name is the tag of the field as the server returns it, fid its field id and the value its text.
 */
@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public class NamedElement {

    @XmlAttribute(name = "name")
    protected String _name;

    /**
     * Null when the field has no fid attribute.
     */
    @XmlAttribute(name = "fid")
    protected Integer _fid;

    @XmlValue
    protected String _value;

    public String getName() {
        return _name;
    }

    public Integer getFid() {
        return _fid;
    }

    public String getValue() {
        return _value;
    }

}
