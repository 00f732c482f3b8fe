package com.mivarex.commons.commands.start;

import com.mivarex.commons.commands.Command;

/**
 * Start Command is designed to receive back the location where mivarex can be started.
 */
public interface StartCommand extends Command<StartResultConsumer> {
    /**
     * Fluent API method which indicates an alternate client directory to start from.
     *
     * @param c Directory to cd to.
     *
     * @return Return the current builder for the start command.
     */
    StartCommand setC(String c);

    /**
     * The name of the workspace to be accessed.
     *
     * @param wspaceName The name of the workspace that this command is based on.
     *
     * @return Return the current builder for the start Command.
     */
    StartCommand setWSName(String wspaceName);

}
