/*
 * Hands out one shared builder, created lazily under the class lock, whose newCommand creates a
 * fresh synctime command bound to the builder's process executor on every call.
 */
package com.mivarex.commons.commands.synctime;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.synctime.impl.SynctimeCommandImpl;

/**
 * Builder object for SynctimeCommand
 */
public class SynctimeCommandBuilder extends AbstractBuilder {

    private static SynctimeCommandBuilder _instance;

    public static synchronized SynctimeCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new SynctimeCommandBuilder();
        }
        return _instance;
    }

    /**
     * Package-private, so outside code obtains the builder through getInstance.
     */
    SynctimeCommandBuilder() {}

    public SynctimeCommand newCommand() {
        return new SynctimeCommandImpl(getProcessExecutor());
    }
}
