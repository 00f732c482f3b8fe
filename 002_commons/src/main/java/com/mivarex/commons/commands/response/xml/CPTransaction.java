/*
 * Models a transaction element for JAXB binding: a numeric id written as the id attribute, and a
 * list of issues wrapped in an issues element with one issue child per entry. Equality, hashing
 * and the string form all use these same two fields. Two transactions therefore match only when
 * their ids match and their issue lists hold equal items in the same order.
 */
package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement(name = "transaction")
@XmlType
public class CPTransaction implements Serializable {

    private static final long serialVersionUID = 0;

    private long _id;
    /**
     * Starts as an empty list, so getIssues returns a non-null list until setVersions replaces the
     * list object itself.
     */
    private List<CPIssue> _issues = new ArrayList<>();

    @XmlElementWrapper(name = "issues")
    @XmlElements(@XmlElement(name = "issue"))
    public List<CPIssue> getIssues() {
        return _issues;
    }

    public void setVersions(List<CPIssue> issues) {
        _issues = issues;
    }

    @XmlAttribute(name = "id")
    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("id", _id).append("issues", _issues).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        CPTransaction other = (CPTransaction) o;
        // Lists compare item by item in order, using each CPIssue's own equals.
        return new EqualsBuilder().append(_id, other._id)
                .append(_issues, other._issues).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(_id).append(_issues).toHashCode();
    }
}
