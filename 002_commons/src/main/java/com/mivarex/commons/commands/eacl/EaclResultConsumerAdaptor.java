package com.mivarex.commons.commands.eacl;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.ACLElement;

/**
 * These are no-op callbacks, so override only the ones needed. Errors go to the base adapter
 * unless consumeError is overridden.
 */
public class EaclResultConsumerAdaptor extends ErrorConsumerAdapter implements EaclResultConsumer {

	@Override
	public void taskId(String output) {
	}

	@Override
	public void consumeElement(ACLElement data) {
	}

	@Override
	public void consumeError(SessionException e) {
		super.consumeError(e);
	}
}
