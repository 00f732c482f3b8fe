package com.mivarex.commons.commands.promote.impl;

/**
 * Supplies an issue number when promote prompts for one.
 *
 */
public interface IssueCallback {

    /**
     * Called when an issue is required.
     * @return the number of the issue to promote to.
     */
    public String getIssueNumber();
}
