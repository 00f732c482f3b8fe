package com.mivarex.commons.commands.response.xml.getconfig.workflow;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"and"})
@XmlRootElement(name = "condition")
public class Condition
{
    // only a single AND child element is mapped
    @XmlElement(name = "AND", required = true)
    protected AND and;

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

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // This is the usual 31-based hash; a null and gives 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((and == null) ? 0 : and.hashCode());
        return result;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#equals(java.lang.Object)
      */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class is compared, so a subclass instance never equals a Condition.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Condition other = (Condition) obj;
        if (and == null) {
            if (other.and != null) {
                return false;
            }
        }
        else if (!and.equals(other.and)) {
            return false;
        }
        return true;
    }

}
