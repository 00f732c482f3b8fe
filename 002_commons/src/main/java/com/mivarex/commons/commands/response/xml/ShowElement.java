package com.mivarex.commons.commands.response.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds one <Element> entry of the show command for users, groups, triggers and the other types
 * that ShowType maps to this class. Workspaces use WSShowElement and depots DepotElement. The
 * attribute names are case-sensitive and must match the XML exactly as written.
 */
@XmlRootElement(name = "Element")
@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public class ShowElement {

    @XmlAttribute(name = "Number")
    private String _number;

    @XmlAttribute(name = "Name")
    private String _name;

    /**
     * For a trigger, the trigger type, such as "pre-promote-trig".
     */
    @XmlAttribute(name = "Type")
    private String _type;

    public String getNumber() {
        return _number;
    }

    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }
}
