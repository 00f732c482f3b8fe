package com.mivarex.commons.commands.response.xml.issue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Binds an issue as IssuesWithNamedElements.xsl writes it, not as the server returns it: each
 * field of the issue is a namedElement child, and user and time are attributes. Only the annotated
 * fields are bound (access type NONE).
 */
@XmlRootElement(name = "issue")
@XmlAccessorType(XmlAccessType.NONE)
public class Issue {

    /**
     * The number of the user who made this revision of the issue.
     */
    @XmlAttribute(name = "user")
    protected String _user;

    /**
     * The time of this revision of the issue, in milliseconds since the epoch, as text.
     */
    @XmlAttribute(name = "time")
    protected String _time;

    /**
     * Kept in document order; empty, not null, when the issue has no fields.
     */
    @XmlElement(name = "namedElement")
    protected List<NamedElement> _fields = new ArrayList<NamedElement>();

    public String getUser() {
        return _user;
    }

    public String getTime() {
        return _time;
    }

    /**
     * Returns the live list.
     */
    public List<NamedElement> getFields() {
        return _fields;
    }

}
