package com.mivarex.commons.commands.eacl;

import com.mivarex.commons.commands.eacl.impl.EaclCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class EaclCommandBuilder extends AbstractBuilder {

    private static EaclCommandBuilder _instance;

    /**
     * Lazy singleton implementation: only one instance is needed to handle all
     * command invocations.
     * 
     * @return Instance of {@link EaclCommandBuilder}
     */
    public static synchronized EaclCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new EaclCommandBuilder();
        }
        return _instance;
    }

    /**
     * This constructor is package-private, so other code goes through getInstance. Being
     * synchronized, getInstance creates the instance at most once.
     */
    EaclCommandBuilder() {
    }

    /**
     * Each call creates a fresh command, so arguments set on one command never carry over to
     * another.
     */
    public EaclCommand newCommand() {
        return new EaclCommandImpl(getProcessExecutor());
    }
}
