/*
 * Command listing elements needing merge; showAllFilesForMerge is required before running.
 */
package com.mivarex.commons.commands.merge;

import com.mivarex.commons.commands.Command;

public interface MergeInfoCommand extends Command<MergeInfoResultConsumer> {
    MergeInfoCommand showAllFilesForMerge();
}
