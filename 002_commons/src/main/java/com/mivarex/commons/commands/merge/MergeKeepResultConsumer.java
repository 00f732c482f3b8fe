/*
 * Called per element with its name, possibly null, and a summary.
 */
package com.mivarex.commons.commands.merge;

import com.mivarex.commons.commands.ErrorConsumer;

public interface MergeKeepResultConsumer extends ErrorConsumer {
    void consumeOutput(String element, String autoMergeResult);
}
