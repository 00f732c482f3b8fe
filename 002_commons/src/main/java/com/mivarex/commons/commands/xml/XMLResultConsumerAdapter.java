/*
 * Base for issue consumers that keeps error handling in ErrorConsumerAdapter, optionally around a
 * supplied error consumer, while the issue and conflict callbacks default to empty.
 */
package com.mivarex.commons.commands.xml;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.issue.Issue;

/**
 * No-op IssueXMLResultConsumer base; consumeError passes errors on to the superclass.
 */
public class XMLResultConsumerAdapter extends ErrorConsumerAdapter implements IssueXMLResultConsumer {

	public XMLResultConsumerAdapter() { }
	
	public XMLResultConsumerAdapter(ErrorConsumer errorConsumer) {
		super(errorConsumer);
	}
	
	@Override
	public void consumeIssue(Issue issue) {
	}

	@Override
	public void consumeError(SessionException e) {
		// A subclass that overrides this without calling super drops the superclass's error
		// handling.
		super.consumeError(e);
	}

	@Override
	public void consumeIssueConflict() {
	}
}
