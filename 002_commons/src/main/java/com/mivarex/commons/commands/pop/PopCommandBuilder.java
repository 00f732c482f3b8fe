/*
 * Lazily created, shared builder whose newCommand returns a new pop command on each call, bound to
 * the executor from getProcessExecutor.
 */
package com.mivarex.commons.commands.pop;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.pop.impl.PopCommandImpl;

public class PopCommandBuilder extends AbstractBuilder {

    private static PopCommandBuilder _instance;

    /**
     * Synchronized so simultaneous first calls can't create two builders.
     */
    public static synchronized PopCommandBuilder getInstance() {
        if (null == _instance) _instance = new PopCommandBuilder();
        return _instance;
    }

    PopCommandBuilder() {
    }

    public PopCommand newCommand() {
        return new PopCommandImpl(getProcessExecutor());
    }
}
