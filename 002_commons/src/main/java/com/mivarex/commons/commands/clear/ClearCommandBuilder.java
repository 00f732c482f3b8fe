/*
 * Lazily created singleton that makes a new clear command, with fresh arguments and the base
 * builder's process executor, on each newCommand call.
 */
package com.mivarex.commons.commands.clear;

import com.mivarex.commons.commands.clear.impl.ClearCommandArguments;
import com.mivarex.commons.commands.clear.impl.ClearCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class ClearCommandBuilder extends AbstractBuilder {
    private static ClearCommandBuilder _instance;
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static ClearCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new ClearCommandBuilder();
        }
        return _instance;
    }

    private ClearCommandBuilder() {
    }

    public ClearCommand newCommand() {
        return new ClearCommandImpl(getProcessExecutor(), new ClearCommandArguments());
    }
}
