/*
 * Receives diff output with its element; errors come through ErrorConsumer.
 */
package com.mivarex.commons.commands.diff;

import com.mivarex.commons.commands.ErrorConsumer;

public interface DiffCommandResultConsumer extends ErrorConsumer {
	void consumeOutput(String output, String element);
}
