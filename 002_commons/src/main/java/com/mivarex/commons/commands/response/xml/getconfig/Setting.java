/*
 * Binds a settings XML element to one optional webui child, held as a WebUIUrl, and bases
 * equality, hashing and text on that child. No setter exists, so the value is filled only by JAXB
 * during unmarshalling, which writes the annotated field directly.
 */
package com.mivarex.commons.commands.response.xml.getconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement(name = "settings")
@XmlAccessorType(XmlAccessType.NONE)
public class Setting {
    /**
     * Access type NONE binds only annotated fields, and a document without a webui element leaves
     * this null.
     */
    @XmlElement(name = "webui")
    protected WebUIUrl webUIUrl;

    /**
     * Gets the value of the webUIUrl property.
     *
     * @return possible object is
     * {@link WebUIUrl }
     */
    public WebUIUrl getWebUIUrl() {
        return webUIUrl;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("webUIUrl", webUIUrl)
                .toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // An exact class match, rather than instanceof, means a subclass instance never equals a
        // Setting.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final Setting other = (Setting) o;
        return new EqualsBuilder()
                .append(webUIUrl, other.webUIUrl)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(webUIUrl)
                .toHashCode();
    }
}
