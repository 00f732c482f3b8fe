/*
 * Supplies keep commands from one lazily created, synchronized shared builder; each newCommand
 * call returns a fresh command bound to the builder's process executor.
 */
package com.mivarex.commons.commands.keep;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.keep.impl.KeepCommandImpl;

public class KeepCommandBuilder extends AbstractBuilder {

    private static KeepCommandBuilder _instance;

    public static synchronized KeepCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new KeepCommandBuilder();
        }
        return _instance;
    }

    /**
     * Package-private, so other code obtains the builder through getInstance.
     */
    KeepCommandBuilder() {
    }

    public KeepCommand newCommand() {
        return new KeepCommandImpl(getProcessExecutor());
    }

}
