/*
 * Callbacks for a checkout command's output text or a reported failure.
 */
package com.mivarex.commons.commands.checkout;

import com.mivarex.commons.commands.ErrorConsumer;

public interface CheckoutResultConsumer extends ErrorConsumer {

	public void consumeOutput(String output);

	public void reportError(Exception e);

}
