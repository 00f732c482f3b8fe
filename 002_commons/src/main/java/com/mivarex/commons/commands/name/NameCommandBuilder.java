/*
 * Lazily creates one shared builder inside a class-wide lock, and each newCommand call returns a
 * new name command using the builder's process executor.
 */
package com.mivarex.commons.commands.name;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.name.impl.NameCommandImpl;

public class NameCommandBuilder extends AbstractBuilder {

    private static NameCommandBuilder _instance;

    public static synchronized NameCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new NameCommandBuilder();
        }
        return _instance;
    }

    NameCommandBuilder() {
    }

    public NameCommand newCommand() {
        return new NameCommandImpl(getProcessExecutor());
    }
}
