package com.mivarex.commons.commands.response.xml.getconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Only annotated fields are bound (access type NONE), so a new field stays out of the XML until it
 * gets its own annotation.
 */
@XmlRootElement(name = "query")
@XmlAccessorType(XmlAccessType.NONE)
public class Query implements Serializable {
    /**
     * Changing this value stops earlier serialized Query instances from deserializing.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Each repeated field child element becomes one entry, kept in document order.
     */
    @XmlElements({
            @XmlElement(name = "field", type = Field.class)
    })
    protected List<Field> field;
    @XmlElement(name = "queryIssue", type = QueryIssue.class)
    protected QueryIssue queryIssue;
    /**
     * A primitive boolean, so a missing isPublic attribute reads as false and cannot be told apart
     * from an explicit false.
     */
    @XmlAttribute(name = "isPublic")
    protected boolean isPublic;
    @XmlAttribute
    protected String name;
    /**
     * A boxed Integer, so a missing ownerID attribute stays null; unboxing the getter result then
     * throws.
     */
    @XmlAttribute
    protected Integer ownerID;
    @XmlAttribute
    protected boolean setAsDefault;

    /**
     * Gets the value of the isPublic property.
     * @return possible object is
     * {@link boolean }
     */
    public boolean isPublic() {
        return isPublic;
    }

    /**
     * Sets the value of the isPublic property.
     */
    public void setPublic(boolean value) {
        this.isPublic = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the ownerID property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getOwnerID() {
        return ownerID;
    }

    /**
     * Sets the value of the ownerID property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setOwnerID(Integer value) {
        this.ownerID = value;
    }

    /**
     * Gets the value of the setAsDefault property.
     * @return possible object is
     * {@link boolean }
     */
    public boolean isSetAsDefault() {
        return setAsDefault;
    }

    /**
     * Sets the value of the setAsDefault property.
     * @param value allowed object is
     * {@link boolean }
     */
    public void setSetAsDefault(boolean value) {
        this.setAsDefault = value;
    }

    /**
     * Gets the value of the field property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the field property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getField().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Field }
     *
     * @return list of {@link Field }
     */
    public List<Field> getField() {
        // Created on first access, so callers never get null. Until then the raw field is null,
        // and equals, hashCode and toString read that raw value.
        if (field == null) {
            field = new ArrayList<Field>();
        }
        return this.field;
    }

    /**
     * Gets the value of the queryIssue property.
     *
     * @return possible object is
     * {@link QueryIssue }
     */
    public QueryIssue getQueryIssue() {
        return queryIssue;
    }

    /**
     * Sets the value of the queryIssue property.
     *
     * @param value allowed object is
     *              {@link QueryIssue }
     */
    public void setQueryIssue(QueryIssue value) {
        this.queryIssue = value;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("field", field)
                .append("queryIssue", queryIssue)
                .append("isPublic", isPublic)
                .append(name)
                .append(ownerID)
                .append(setAsDefault)
                .toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // The exact class is compared, so a subclass instance is never equal to a Query.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final Query other = (Query) o;
        // A Query whose field list was never touched holds null, and one that has an empty list
        // does not, so the two compare unequal.
        return new EqualsBuilder()
                .append(field, other.field)
                .append(queryIssue, other.queryIssue)
                .append(isPublic, other.isPublic)
                .append(name, other.name)
                .append(ownerID, other.ownerID)
                .append(setAsDefault, other.setAsDefault)
                .isEquals();
    }

    /**
     * Uses the same six fields as equals, so equal objects give equal hash codes; keep the two
     * lists in step.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(field)
                .append(queryIssue)
                .append(isPublic)
                .append(name)
                .append(ownerID)
                .append(setAsDefault)
                .toHashCode();
    }
}
