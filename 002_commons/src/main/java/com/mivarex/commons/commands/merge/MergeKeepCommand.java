/*
 * Sets the single file path to keep-merge; later calls replace it.
 */
package com.mivarex.commons.commands.merge;

import com.mivarex.commons.commands.Command;

public interface MergeKeepCommand extends Command<MergeKeepResultConsumer> {

    MergeKeepCommand merge(String filePath);
}
