package com.mivarex.commons.commands.help;

import com.mivarex.commons.commands.Command;

/**
 * MivaRex help command interface.
 * 
 */

public interface HelpCommand extends Command<HelpCommandResultConsumer>
{
    /**
     * set command name
     * @param commandName
     * @return this instance
     */
    public HelpCommand setCommandName( String commandName );
    
}
