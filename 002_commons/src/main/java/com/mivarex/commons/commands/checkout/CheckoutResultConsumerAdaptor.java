package com.mivarex.commons.commands.checkout;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * All result callbacks are no-ops, so subclasses override only what they need.
 */
public class CheckoutResultConsumerAdaptor extends ErrorConsumerAdapter implements CheckoutResultConsumer {

	public void consumeOutput(String result) {
	}

	public void reportError(Exception ex) {
	}

	@Override
	public void consumeError(SessionException ex) {
		super.consumeError(ex);
	}

}
