/*
 * Hands out one shared builder, created lazily under the class lock; the package-private
 * constructor keeps outside code on getInstance. Each new command gets its own
 * LsrulesCommandArguments, so options set on one command never reach another.
 */
package com.mivarex.commons.commands.lsrules;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.lsrules.impl.LsrulesCommandArguments;
import com.mivarex.commons.commands.lsrules.impl.LsrulesCommandImpl;

/**
 * The is a default implementation of the <code>LsrulesCommand</code> builder.
 */
public class LsrulesCommandBuilder extends AbstractBuilder {
    private static LsrulesCommandBuilder _instance;

    public synchronized static LsrulesCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new LsrulesCommandBuilder();
        }
        return _instance;
    }

    LsrulesCommandBuilder() {
        super();
    }

    public LsrulesCommand newCommand() {
        return new LsrulesCommandImpl(getProcessExecutor(), new LsrulesCommandArguments());
    }
}
