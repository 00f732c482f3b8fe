/*
 * JAXB-bound holder for the list of issue numbers under an issue tag, with equals, hashCode and
 * toString based on that list.
 */
package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <p/>
 * Vfdc issue information for a specified location
 * <p/>
 * This follows the format of the issues information in a Vfdc log
 */
@XmlRootElement(name="issue")
@XmlType
public class CPIssue implements Serializable {

	private static final long serialVersionUID = 0L;

    /**
     * Left null until first read; there is no setter, so callers add numbers through the list that
     * getIssueNum returns.
     */
    @XmlElement
    private List<String> issueNum;

    /**
     * Issue
     * @return issue
     */
    public List<String> getIssueNum() {
    	// Creating the list on first call means callers never get null. It also affects equality:
    	// an unread instance holds null and is not equal to one whose empty list was created here.
    	if (issueNum == null) {
    		issueNum = new ArrayList<String>();
    	}
        return issueNum;
    }

    // Override method(s)
    @Override
    public String toString() {
    	return new ToStringBuilder(this)
                .append("issue", issueNum)
                .toString();
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CPIssue that= (CPIssue) o;

        return new EqualsBuilder()
                .append(issueNum, that.issueNum)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(issueNum)
                .toHashCode();
    }
}
