/*
 * Declares the callbacks that receive the start command's location or error.
 */
package com.mivarex.commons.commands.start;

import com.mivarex.commons.commands.ErrorConsumer;

public interface StartResultConsumer extends ErrorConsumer {
    void consumeLocation(String location);
}
