/*
 * Holds one access control entry, made of a principal name and an ACEType, bound to the XML
 * attributes "principal" and "privilege" through JAXB field access. getACE formats the entry as
 * principal, colon, type name, which is the form EaclCommandArguments joins into its ACE list
 * argument.
 */
package com.mivarex.commons.commands.eacl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * ACE - Access Control Entry - an Access Control List can contain one or
 * several ACE:s. An ACE consists of a principal name and an access type .
 */

@XmlRootElement(name = "ace")
@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public class ACE implements Serializable {
    private static final long serialVersionUID = 7216629509142329025L;
    private static final String ACE_SEPARATOR = ":";
    @XmlAttribute(name = "principal")
    private String              acePrincipalName;
    @XmlAttribute(name = "privilege")
    private ACEType             aceType;

    /**
     * No-argument constructor needed by JAXB for unmarshalling.
     */
    public ACE() {
    }

    public ACE(String acePrincipalName, ACEType aceType) {
        setAcePrincipalName(acePrincipalName);
        setAceType(aceType);
    }

    public void setAcePrincipalName(String acePrincipalName) {
        this.acePrincipalName = acePrincipalName;
    }

    public String getAcePrincipalName() {
        return acePrincipalName;
    }

    public void setAceType(ACEType aceType) {
        this.aceType = aceType;
    }

    public ACEType getAceType() {
        return aceType;
    }

    /**
     * For example, principal "dev" with ALLOW gives "dev:allow"; the type must be non-null or
     * getACEType throws NullPointerException.
     */
    public String getACE() {
        return acePrincipalName + ACE_SEPARATOR + aceType.getACEType();
    }
}
