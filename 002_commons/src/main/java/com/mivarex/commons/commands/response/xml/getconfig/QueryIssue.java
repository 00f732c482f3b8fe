package com.mivarex.commons.commands.response.xml.getconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Only annotated fields are bound. The OR and AND children map to separate fields, so a document
 * may carry either one, both or neither.
 */
@XmlRootElement(name = "queryIssue")
@XmlAccessorType(XmlAccessType.NONE)
public class QueryIssue implements Serializable {
    /**
     * Changing this value stops earlier serialized QueryIssue instances from deserializing.
     */
    private static final long serialVersionUID = 1L;
    /**
     * XML element names are case sensitive, so only an upper-case OR element is read here.
     */
    @XmlElement(name = "OR")
    protected OR or;
    @XmlElement(name = "AND")
    protected AND and;
    @XmlAttribute
    protected String issueDB;
    /**
     * Both flags are primitives, so a missing attribute reads as false.
     */
    @XmlAttribute
    protected boolean useAltQuery;
    @XmlAttribute
    protected boolean useAlt;

    /**
     * Gets the value of the and property.
     *
     * @return possible object is
     * {@link AND }
     */
    public AND getAND() {
        return and;
    }

    /**
     * Sets the value of the and property.
     *
     * @param value allowed object is
     *              {@link AND }
     */
    public void setAND(AND value) {
        this.and = value;
    }

    /**
     * Gets the value of the issueDB property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIssueDB() {
        return issueDB;
    }

    /**
     * Sets the value of the issueDB property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIssueDB(String value) {
        this.issueDB = value;
    }

    /**
     * Gets the value of the useAltQuery property.
     *
     * @return possible object is
     * {@link boolean }
     */
    public boolean isUseAltQuery() {
        return useAltQuery;
    }

    /**
     * Gets the value of the useAlt property.
     *
     * @return possible object is
     * {@link boolean }
     */
    public boolean isUseAlt() {
        return useAlt;
    }

    /**
     * Sets the value of the useAltQuery property.
     *
     * @param value allowed object is
     *              {@link boolean }
     */
    public void setUseAltQuery(boolean value) {
        this.useAltQuery = value;
    }

    /**
     * Sets the value of the useAlt property.
     *
     * @param value allowed object is
     *              {@link boolean }
     */
    public void setUseAlt(boolean value) {
        this.useAlt = value;
    }

    /**
     * Gets the value of the or property.
     *
     * @return possible object is
     * {@link OR }
     */
    public OR getOR() {
        return or;
    }

    /**
     * Sets the value of the or property.
     *
     * @param value allowed object is
     *              {@link OR }
     */
    public void setOR(OR value) {
        this.or = value;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("or", or)
                .append("and", and)
                .append("issueDB", issueDB)
                .append("useAltQuery", useAltQuery)
                .append("useAlt", useAlt)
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

        final QueryIssue other = (QueryIssue) o;
        // The exact class is compared, so subclasses never match. The same five fields feed
        // hashCode to keep the two consistent.
        return new EqualsBuilder()
                .append(or, other.or)
                .append(and, other.and)
                .append(issueDB, other.issueDB)
                .append(useAltQuery, other.useAltQuery)
                .append(useAlt, other.useAlt)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(or)
                .append(and)
                .append(issueDB)
                .append(useAltQuery)
                .append(useAlt)
                .toHashCode();
    }
}
