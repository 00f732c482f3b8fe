/*
 * Implements the mkws command by forwarding each setter to a MakeWorkspaceCommandArguments held by
 * the AbstractCommand base, returning this so calls chain; the base receives the executor, that
 * arguments object and the command name mkws.
 */
package com.mivarex.commons.commands.mkws.impl;

import com.mivarex.commons.EndOfLineType;
import com.mivarex.commons.WorkspaceKind;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.mkws.MakeWorkspaceCommand;

import java.io.File;

public class MakeWorkspaceCommandImpl extends
        AbstractCommand<MakeWorkspaceCommandArguments, ErrorConsumer>
        implements MakeWorkspaceCommand {

    public MakeWorkspaceCommandImpl(ProcessExecutor executor) {
        super(executor, new MakeWorkspaceCommandArguments(), "mkws");
    }

    public MakeWorkspaceCommand setKind(WorkspaceKind kind) {
        getArgs().setKind(kind);
        return this;
    }

    public MakeWorkspaceCommand setBackingStream(String stream) {
        getArgs().setBackingStream(stream);
        return this;
    }

    /**
     * The location is required: building the argument array dereferences it, so it must be set
     * before the command runs.
     */
    public MakeWorkspaceCommand setLocation(File location) {
        getArgs().setLocation(location);
        return this;
    }

    public MakeWorkspaceCommand setEndOfLineType(EndOfLineType eolType) {
        getArgs().setEndOfLineType(eolType);
        return this;
    }

    public MakeWorkspaceCommand setInitiallyEmpty(boolean emptyInitially) {
        getArgs().setInitiallyEmpty(emptyInitially);
        return this;
    }

    @Override
    public MakeWorkspaceCommand setWSName(String name) {
        getArgs().setWSName(name);
        return this;
    }

    @Override
    public MakeWorkspaceCommand setBasisStreamName(String basisStreamName) {
        getArgs().setBasisStreamName(basisStreamName);
        return this;
    }

    /**
     * Returns this without touching the arguments, so the produced command line is identical
     * whether true or false is passed.
     */
    public MakeWorkspaceCommand setDoubleAt(boolean doubleAt) {
        // the double-at flag is ignored for mkws
        return this;
    }
}
