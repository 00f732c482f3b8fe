/*
 * Hands out one shared builder, created lazily inside a class-wide lock, and each newCommand call
 * returns a fresh mkws command using the builder's process executor.
 */
package com.mivarex.commons.commands.mkws;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.mkws.impl.MakeWorkspaceCommandImpl;

public class MakeWorkspaceCommandBuilder extends AbstractBuilder {

    private static MakeWorkspaceCommandBuilder _instance;

    public static synchronized MakeWorkspaceCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new MakeWorkspaceCommandBuilder();
        }
        return _instance;
    }

    /**
     * Package-private, so code outside this package obtains the builder through getInstance.
     */
    MakeWorkspaceCommandBuilder() {
    }

    public MakeWorkspaceCommand newCommand() {
        return new MakeWorkspaceCommandImpl(getProcessExecutor());
    }
}
