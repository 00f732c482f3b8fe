package com.mivarex.commons.commands.status;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.status.impl.AbstractStatusCommand;

/**
 * Responsible for constructing instances of the {@code StatusCommand}.
 */
public class StatusCommandBuilder extends AbstractBuilder {
    /**
     * The singleton instance of the {@code StatusCommandBuilder}.
     */
    private static StatusCommandBuilder _instance;

    /**
     * Ensure only one instance of this class is created.
     *
     * @return Return the singleton instance of this class.
     */
    public static synchronized StatusCommandBuilder getInstance() {
        // Created lazily on the first call. The method is synchronized, so concurrent first calls
        // still share one builder.
        if (null == _instance) {
            _instance = new StatusCommandBuilder();
        }
        return _instance;
    }

    /**
     * Package-private constructor to limit instantiation of this class.
     */
    StatusCommandBuilder() {
        // Intentionally Empty
    }

    /**
     * Instantiate the status command for this builders stream.
     *
     * @param streamName the name of the stream on which the status command is operating
     * @return a command instance responsible for assembling the mivarex status client command
     */
    public StatusCommand newStatusCommandForStream(String streamName) {
        // setStream returns the command itself, so the caller gets the new command with its stream
        // already set. A null or blank stream name is later left out of the arguments.
        return new AbstractStatusCommand(getProcessExecutor()).setStream(streamName);
    }

    /**
     * Responsible for instantiating a new {@code StatusCommand} which can be used for accessing the stream.
     */
    public StatusCommand newCommand() {
        // Each call returns a new command with its own arguments, which already request XML
        // output.
        return new AbstractStatusCommand(getProcessExecutor());
    }
}
