/*
 * Holds an issue together with the user and modification date of one change to it.
 */
package com.mivarex.commons.commands.response.xml.issue;

import java.util.Date;

public class IssueHistory extends Issue {

    private Issue _issue;

    private String _mivaRexUser;

    private Date _dateModified;

    /**
     * Only the wrapped issue is set here, and its values are not copied into the inherited fields;
     * user and date stay null until their setters are called.
     */
    public IssueHistory(Issue issue) {
        _issue = issue;
    }

    public Issue getIssue() {
        return _issue;
    }

    public void setIssue(Issue _issue) {
        this._issue = _issue;
    }

    public String getMivaRexUser() {
        return _mivaRexUser;
    }

    public void setMivaRexUser(String revUser) {
        _mivaRexUser = revUser;
    }

    public Date getDateModified() {
        return _dateModified;
    }

    public void setDateModified(Date modified) {
        _dateModified = modified;
    }

}
