package com.mivarex.commons.commands.response.xml.getconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class represents &lt;lists&gt;. It is handed to the consumer as a whole; its content is
 * not bound.
 */
@XmlRootElement( name = "lists" )
@XmlAccessorType( XmlAccessType.NONE )
public class Lists {
}
