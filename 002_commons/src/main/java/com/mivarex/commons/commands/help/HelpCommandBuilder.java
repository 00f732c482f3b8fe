/*
 * Hands out one lazily created, shared builder whose newCommand returns a fresh help command bound
 * to the builder's process executor on every call.
 */
package com.mivarex.commons.commands.help;

import com.mivarex.commons.commands.help.impl.HelpCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

/**
 * Builder class responsible for instantiating <code>HelpCommand</code> instances.
 * 
 */

public class HelpCommandBuilder extends AbstractBuilder
{
    private static HelpCommandBuilder _instance;

    /**
     * Synchronized so concurrent first calls create just one instance.
     */
    public static synchronized HelpCommandBuilder getInstance()
    {
        if( null == _instance )
        {
            _instance = new HelpCommandBuilder();
        }

        return _instance;
    }

    HelpCommandBuilder()
    {
    }

    public HelpCommand newCommand()
    {
        return new HelpCommandImpl( getProcessExecutor() );
    }
}
