package com.mivarex.commons.commands.help;

import com.mivarex.commons.commands.ErrorConsumer;

/**
 * This interface defines callback methods related to help command output.
 * 
 */

public interface HelpCommandResultConsumer extends ErrorConsumer
{
    public void consumeOutput( String output );

    /**
     * Called when reading the command output fails.
     */
    public void reportError( Exception error );
}
