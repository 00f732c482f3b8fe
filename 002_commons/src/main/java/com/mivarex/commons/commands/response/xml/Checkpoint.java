/*
 * Empty JAXB type for a checkpoint; it carries no fields, so its string form shows only the class
 * name and identity hash.
 */
package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.ToStringBuilder;

@XmlType(name = "checkpoint")
public class Checkpoint implements Serializable {
    private static final long serialVersionUID = 0;

    @Override
    public String toString() {
        return new ToStringBuilder(this).toString();
    }
}
