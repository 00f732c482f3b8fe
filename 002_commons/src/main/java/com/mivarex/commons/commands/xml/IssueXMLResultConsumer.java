/*
 * Callback for parsed issues and for an issue-conflict signal, plus the inherited error handling.
 */
package com.mivarex.commons.commands.xml;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.issue.Issue;

public interface IssueXMLResultConsumer extends ErrorConsumer {

	void consumeIssue(Issue issue);
	void consumeIssueConflict();

}
