package com.mivarex.commons.commands.impl;

/**
 * Base command arguments for MyPreparedCommand invocations.
 *
 */
public interface CommandArguments {
    /**
     * Parameters passed along with the command name when the process is prepared.
     */
    String[] getCommandlineParamArray();
}
