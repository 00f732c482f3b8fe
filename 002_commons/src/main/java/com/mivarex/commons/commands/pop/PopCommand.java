/*
 * Fluent interface for the pop command: each setter returns a PopCommand so options can be chained
 * before running it, and progress can be observed.
 */
package com.mivarex.commons.commands.pop;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ProgressObservable;

public interface PopCommand extends Command<ErrorConsumer>, ProgressObservable {
    PopCommand forElements(String... elements);
    PopCommand setVersion(String version);
    PopCommand setOverride(boolean override);
    PopCommand setRecurse(boolean recurse);
    PopCommand setLocation(String location);
}
