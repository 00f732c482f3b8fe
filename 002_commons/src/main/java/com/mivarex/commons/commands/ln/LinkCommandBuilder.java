/*
 * Lazily creates one shared builder and hands out a fresh link command on each newCommand call,
 * each using the builder's process executor.
 */
package com.mivarex.commons.commands.ln;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.ln.impl.LinkCommandImpl;

public class LinkCommandBuilder extends AbstractBuilder {

    private static LinkCommandBuilder _instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LinkCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new LinkCommandBuilder();
        }
        return _instance;
    }

    LinkCommandBuilder() {
    }

    public LinkCommand newCommand() {
        return new LinkCommandImpl(getProcessExecutor());
    }

}
