package com.mivarex.commons.commands.diff;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * No-op consumer. Output and errors are dropped unless overridden.
 */
public class DiffResultConsumerAdapter extends ErrorConsumerAdapter implements DiffCommandResultConsumer {

	@Override
	public void consumeOutput(String output, String element) {}

	@Override
	public void consumeError(SessionException e) {}
}
