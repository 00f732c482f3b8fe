/*
 * Receives the move command's whole output as one string, alongside errors.
 */
package com.mivarex.commons.commands.move;

import com.mivarex.commons.commands.ErrorConsumer;

public interface MoveResultConsumer extends ErrorConsumer {
    void consumeOutput(String output);
}
