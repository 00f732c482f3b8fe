package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.eacl.ACE;
import com.mivarex.commons.commands.response.xml.adapter.VersionAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Holds one element from an access-control listing, bound by JAXB with NONE access so only
 * annotated members are mapped. The eid and name attributes fill the id and name, and the
 * annotated setEACL property maps ace child tags. Equality and hashing both combine id, name and
 * the ACE list through the commons-lang builders. Two instances built from the same XML therefore
 * compare equal and hash alike.
 */
@XmlRootElement(name = "element")
@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public class ACLElement {

    private static final long serialVersionUID = 0L;

    @XmlAttribute(name = "eid")
    private Long _id;

    @XmlAttribute(name = "name")
    private String _name;

    @XmlAttribute(name = "eacl")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    private List<ACE> _eacl = new ArrayList<ACE>();

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public List<ACE> getEACL() {
        return _eacl;
    }

    @XmlElements(value = {@XmlElement(name = "ace")})
    public void setEACL(List<ACE> eacl) {
        this._eacl = eacl;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("id", _id).append("name", _name).append("eacl", _eacl).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The exact classes are compared rather than using instanceof, so a subclass instance
        // never equals a plain ACLElement.
        if (o == null || getClass() != o.getClass())
            return false;

        ACLElement that = (ACLElement) o;

        return new EqualsBuilder().append(_id, that._id).append(_name, that._name).append(_eacl, that._eacl).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(_id).append(_name).append(_eacl).toHashCode();
    }
}
