/*
 * Fluent interface for the clear command; the stream and rule setters return the command for
 * chaining.
 */
package com.mivarex.commons.commands.clear;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ProgressObservable;

public interface ClearCommand extends Command<ErrorConsumer.SilentErrorConsumer>, ProgressObservable {
    ClearCommand setStream(String stream);

    ClearCommand setExistingRuleToBeCleared(String existingRuleToBeCleared);
}
