package com.mivarex.commons.commands.response.xml.getconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The list is created when the object is built, so getIf never returns null.
 */
@XmlRootElement(name = "validation")
@XmlAccessorType(XmlAccessType.NONE)
public class Validation implements Serializable {
    /**
     * Changing this value stops earlier serialized Validation instances from deserializing.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Each repeated if element adds one entry, kept in document order.
     */
    @XmlElements({
            @XmlElement(name = "if")
    })
    protected List<If> _if = new ArrayList<If>();

    /**
     * Gets the value of the if property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the if property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getIf().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link If }
     */
    public List<If> getIf() {
        // Returns the live list, so changes made by the caller show up in equals, hashCode and
        // toString.
        return this._if;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("if", _if)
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

        final Validation other = (Validation) o;
        // Because the list is never null, two instances with no if elements compare equal.
        return new EqualsBuilder()
                .append(_if, other._if)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(_if)
                .toHashCode();
    }
}
