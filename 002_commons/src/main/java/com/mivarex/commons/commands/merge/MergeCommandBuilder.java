/*
 * Hands out the three merge-related commands: plain merge, merge info and keep-merge. Each call
 * builds a fresh command around the process executor supplied by AbstractBuilder, and callers
 * reach the builder through its shared instance.
 */
package com.mivarex.commons.commands.merge;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.merge.impl.MergeCommandImpl;
import com.mivarex.commons.commands.merge.impl.MergeInfoImpl;
import com.mivarex.commons.commands.merge.impl.MergeKeepCommandImpl;

public class MergeCommandBuilder extends AbstractBuilder {

    private static MergeCommandBuilder _instance;

    /**
     * Synchronized so that concurrent first calls create only one instance; every later call
     * returns that same object.
     */
    public static synchronized MergeCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new MergeCommandBuilder();
        }
        return _instance;
    }

    MergeCommandBuilder() {
    }

    public MergeInfoCommand newMergeInfoCommand() {
        return new MergeInfoImpl(getProcessExecutor());
    }

    public MergeKeepCommand newMergeKeepCommand() {
        return new MergeKeepCommandImpl(getProcessExecutor());
    }

    public MergeCommand newCommand() {
        return new MergeCommandImpl(getProcessExecutor());
    }
}
