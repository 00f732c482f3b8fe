/*
 * Models a message element for JAXB: the element's text content is the value, and an error
 * attribute flags whether it reports an error. The flag defaults to false, so a message built from
 * text alone counts as non-error until setError is called.
 */
package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement(name = "message")
@XmlType
public class Message implements Serializable {

    private static final long serialVersionUID = 0;

    private boolean _error = false;
    private String _value;

    public Message() {
    }
    
    public Message( String value) {
        _value = value;
    }

    @XmlValue
    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    @XmlAttribute(name = "error")
    public boolean isError() {
        return _error;
    }

    public void setError(boolean error) {
        _error = error;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("error", _error).append("msg", _value).toString();
    }
}
