/*
 * Receives a remove run's whole output as text, or an error.
 */
package com.mivarex.commons.commands.remove;

import com.mivarex.commons.commands.ErrorConsumer;

public interface RemoveCommandResultConsumer extends ErrorConsumer {
	void consumeError(Exception e);

	void consume(String string);
}
