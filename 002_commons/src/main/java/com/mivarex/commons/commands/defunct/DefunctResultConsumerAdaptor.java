/*
 * Both callbacks are empty, so a plain instance discards output and errors; subclasses override
 * only what they need.
 */
package com.mivarex.commons.commands.defunct;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

public class DefunctResultConsumerAdaptor extends ErrorConsumerAdapter implements DefunctResultConsumer{

	@Override
	public void consumeOutput(String output) {
		
	}

	@Override
	public void consumeError(SessionException e) {
		
	}
}
