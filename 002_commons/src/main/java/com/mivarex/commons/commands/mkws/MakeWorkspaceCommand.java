/*
 * Declares the chainable mkws command: each setter records one workspace-creation option and
 * returns a MakeWorkspaceCommand, so options can be set in one expression before the command runs
 * and reports errors to an ErrorConsumer.
 */
package com.mivarex.commons.commands.mkws;

import com.mivarex.commons.EndOfLineType;
import com.mivarex.commons.WorkspaceKind;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumer;

import java.io.File;

public interface MakeWorkspaceCommand extends Command<ErrorConsumer> {

    MakeWorkspaceCommand setKind(WorkspaceKind kind);

    MakeWorkspaceCommand setBackingStream(String stream);

    MakeWorkspaceCommand setLocation(File location);

    MakeWorkspaceCommand setEndOfLineType(EndOfLineType eolType);

    MakeWorkspaceCommand setInitiallyEmpty(boolean emptyInitially);

    MakeWorkspaceCommand setWSName(String wsName);

    MakeWorkspaceCommand setBasisStreamName(String basisStreamName);
}
