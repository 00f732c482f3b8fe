/*
 * Creates one shared builder the first time it is asked for; each newCommand call returns a new
 * ancestor command that uses the builder's process executor.
 */
package com.mivarex.commons.commands.anc;

import com.mivarex.commons.commands.anc.impl.AncCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class AncCommandBuilder extends AbstractBuilder
{

    private static AncCommandBuilder _instance;

    /**
     * Synchronized so that concurrent first calls share a single builder instance.
     */
    public static synchronized AncCommandBuilder getInstance()
    {
        if (null == _instance)
        {
            _instance = new AncCommandBuilder();
        }
        return _instance;
    }
    
    AncCommandBuilder(){}

    public AncCommand newCommand()
    {
        return new AncCommandImpl(getProcessExecutor());
    }
}
