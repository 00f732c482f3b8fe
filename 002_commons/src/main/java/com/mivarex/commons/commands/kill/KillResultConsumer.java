package com.mivarex.commons.commands.kill;

import com.mivarex.commons.commands.ErrorConsumer;

/**
 * Receives kill output. Errors arrive through the inherited ErrorConsumer methods.
 */
public interface KillResultConsumer extends ErrorConsumer{
	
	/**
     * The output from executing the kill command.
     * @param output
     */
    void consumeOutput(String output);

}
