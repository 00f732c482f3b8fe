/*
 * Maps an AND XML element with one required child, term, bound as a plain string; FIELD access
 * lets JAXB read and write the field directly.
 */
package com.mivarex.commons.commands.response.xml.getconfig.workflow;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"term"})
@XmlRootElement(name = "AND")
public class AND
{

    @XmlElement(required = true)
    protected String term;

    public String getTerm() {
        return term;
    }

    public void setTerm(String value) {
        this.term = value;
    }

}
