package com.mivarex.commons.commands.dirstruct;

import com.mivarex.commons.commands.dirstruct.impl.DirstructCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

/**
 * <br><br><b>Dirstruct Command Builder</b><br><br>
 */
public class DirstructCommandBuilder extends AbstractBuilder {

    private static DirstructCommandBuilder _instance;
    /**
     * Creates the single builder lazily on first call; synchronization makes concurrent first
     * callers share one instance.
     */
    public static synchronized DirstructCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new DirstructCommandBuilder();
        }
        return _instance;
    }

    DirstructCommandBuilder() {}

    public DirstructCommand newCommand() {
        // Each call returns a new command wired to this builder's process executor.
        return new DirstructCommandImpl(getProcessExecutor());
    }

}
