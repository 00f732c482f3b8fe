/*
 * Hands out one shared builder, created lazily under the class lock. Its newCommand returns a new
 * logout command each time, and the package-private constructor keeps outside code on getInstance.
 */
package com.mivarex.commons.commands.logout;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.logout.impl.LogoutCommandImpl;

/**
 * This is a default implementation of the <code>LogoutCommand</code> builder.
 */
public class LogoutCommandBuilder extends AbstractBuilder {
    private static LogoutCommandBuilder _instance;

    public synchronized static LogoutCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new LogoutCommandBuilder();
        }
        return _instance;
    }

    LogoutCommandBuilder() {
        super();
    }

    public LogoutCommand newCommand() {
        return new LogoutCommandImpl(getProcessExecutor());
    }
}
