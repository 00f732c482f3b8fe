/*
 * Supplies one lazily created builder, guarded by the class lock, whose newCommand returns a new
 * undefunct command with its own fresh argument object and the builder's process executor.
 */
package com.mivarex.commons.commands.undefunct;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.undefunct.impl.UndefunctCommandImpl;

/**
 * Undefunct command builder.
 */
public class UndefunctCommandBuilder extends AbstractBuilder {
    private static UndefunctCommandBuilder _instance;

    public static synchronized UndefunctCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new UndefunctCommandBuilder();
        }
        return _instance;
    }

    UndefunctCommandBuilder() {}

    public UndefunctCommand newCommand() {
        return new UndefunctCommandImpl(getProcessExecutor());               
    }



}
