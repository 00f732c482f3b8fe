package com.mivarex.commons.commands.start;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.start.impl.StartCommandImpl;

/**
 * Responsible for constructing instances of the {@code StartCommand}.
 */
public class StartCommandBuilder extends AbstractBuilder {
    /**
     * The singleton instance of the {@code StartCommandBuilder}.
     */
    private static StartCommandBuilder _instance;

    /**
     * Ensure only one instance of this class is returned.
     *
     * @return Return the singleton instance of this class.
     */
    public static synchronized StartCommandBuilder getInstance() {
        // Created lazily on the first call. The method is synchronized, so concurrent first calls
        // still create only one builder.
        if (null == _instance) {
            _instance = new StartCommandBuilder();
        }
        return _instance;
    }

    /**
     * Empty package-private constructor.
     */
    StartCommandBuilder() {
        //Intentionally Empty
    }

    /**
     * Create a new instance of the {@code StartCommand}.
     */
    public StartCommand newCommand() {
        // Each call returns a new command with its own new arguments object, so options set on one
        // command never carry over to another.
        return new StartCommandImpl(getProcessExecutor());
    }
}
