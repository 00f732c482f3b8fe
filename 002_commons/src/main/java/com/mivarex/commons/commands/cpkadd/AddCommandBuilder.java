/*
 * Lazily created singleton whose newCommand returns a fresh add command built on the base
 * builder's process executor.
 */
package com.mivarex.commons.commands.cpkadd;

import com.mivarex.commons.commands.cpkadd.impl.AddCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

/**
 * Builder class for Add commands. This is a singleton class.
 * 
 *
 */
public class AddCommandBuilder extends AbstractBuilder {
    private static AddCommandBuilder _instance;

    public synchronized static AddCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new AddCommandBuilder();
        }

        return _instance;
    }
    
    /**
     * The constructor is package-private, so other classes in this package can still create
     * instances besides the shared one.
     */
    AddCommandBuilder() {
    }

    public AddCommand newCommand() {
        return new AddCommandImpl(getProcessExecutor());
    }

}
