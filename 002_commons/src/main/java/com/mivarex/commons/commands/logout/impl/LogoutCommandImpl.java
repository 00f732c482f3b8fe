/*
 * Runs the external logout command with no arguments and reports only errors. setDoubleAt returns
 * the command without storing the flag.
 */
package com.mivarex.commons.commands.logout.impl;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.EmptyCommandArguments;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.logout.LogoutCommand;

public class LogoutCommandImpl extends AbstractCommand<EmptyCommandArguments, ErrorConsumer> implements LogoutCommand {
    public LogoutCommandImpl(ProcessExecutor executor) {
        super(executor, new EmptyCommandArguments(), "logout");
    }

    public LogoutCommand setDoubleAt(boolean doubleAt) {
        return this;
    }
}
