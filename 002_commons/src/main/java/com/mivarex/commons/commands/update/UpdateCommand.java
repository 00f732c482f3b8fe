/*
 * Fluent update command whose setters return the command for chaining, while setProgressObserver
 * returns nothing; results arrive through an UpdateResultConsumer, which adds file locations and
 * task ids to error handling.
 */
package com.mivarex.commons.commands.update;

import com.mivarex.commons.WorkspaceInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProgressObserver;

/**
 * Interface for update client command.
 */

public interface UpdateCommand extends Command<UpdateResultConsumer> {

    UpdateCommand enableMergeOnUpdate();

    UpdateCommand doPreview();

    UpdateCommand toTransaction(long transactionNumber);

    UpdateCommand setWorkspaceToUpdate(WorkspaceInfo workspaceInfo);

    UpdateCommand setShowProgress(boolean showProgress);

    UpdateCommand setWspaceDir(String s);

    UpdateCommand setG(boolean b);

    void setProgressObserver(CommandProgressObserver progressObserver);

    UpdateCommand setExtendPreview();
}
