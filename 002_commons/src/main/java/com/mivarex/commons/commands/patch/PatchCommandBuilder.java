/*
 * Lazily created, shared builder that hands out a new patch command on each newCommand call, typed
 * as MergeCommand and bound to the executor from getProcessExecutor.
 */
package com.mivarex.commons.commands.patch;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.merge.MergeCommand;
import com.mivarex.commons.commands.patch.impl.PatchCommandImpl;

public class PatchCommandBuilder extends AbstractBuilder {
	private static PatchCommandBuilder _instance;
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized PatchCommandBuilder getInstance() {
        if (null == _instance) _instance = new PatchCommandBuilder();
        return _instance;
    }
    PatchCommandBuilder() {}

    public MergeCommand newCommand() {
        return new PatchCommandImpl(getProcessExecutor());
    }
}
