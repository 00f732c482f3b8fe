package com.mivarex.commons.commands.response.xml.getconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class represents &lt;list&gt;, one list of &lt;lists&gt;; its content is not bound. The name
 * clashes with java.util.List, so a file that needs both must qualify one of them.
 */
@XmlRootElement( name = "list" )
@XmlAccessorType( XmlAccessType.NONE )
public class List {
}
