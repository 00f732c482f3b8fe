/*
 * Keeps one lazily created builder, guarded by a synchronized getInstance, and creates a new hist
 * command on each newHistoryCommand call.
 */
package com.mivarex.commons.commands.hist;

import com.mivarex.commons.commands.hist.impl.HistCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

/**
 * Builder class responsible for instantiating <code>HistCommand</code> instances.
 * 
 */

public class HistCommandBuilder extends AbstractBuilder
{
    private static HistCommandBuilder _instance;

    public static synchronized HistCommandBuilder getInstance()
    {
        if( null == _instance )
        {
            _instance = new HistCommandBuilder();
        }

        return _instance;
    }

    /**
     * Package-private, so code elsewhere must go through getInstance.
     */
    HistCommandBuilder()
    {
    }

    public HistCommand newHistoryCommand()
    {
        return new HistCommandImpl( getProcessExecutor() );
    }
}
