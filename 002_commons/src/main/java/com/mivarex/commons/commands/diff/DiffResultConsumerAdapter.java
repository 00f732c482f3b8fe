package com.mivarex.commons.commands.diff;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * No-op consumer. Output is dropped unless overridden; errors go to the base adapter.
 */
public class DiffResultConsumerAdapter extends ErrorConsumerAdapter implements DiffCommandResultConsumer {

	@Override
	public void consumeOutput(String output, String element) {}

	@Override
	public void consumeError(SessionException e) {
		super.consumeError(e);
	}
}
