package com.mivarex.commons.commands.response.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds one <Element> entry of "show depots". ShowType.DEPOTS has a JAXB context of its own, so
 * this class shares the root name with ShowElement and WSShowElement without clashing.
 */
@XmlRootElement(name = "Element")
@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public class DepotElement {

    @XmlAttribute(name = "Name")
    private String _name;

    public String getName() {
        return _name;
    }
}
