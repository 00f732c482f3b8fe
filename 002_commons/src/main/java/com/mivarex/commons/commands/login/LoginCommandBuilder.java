/*
 * Hands out one shared login-command builder. getInstance creates it lazily under the class lock,
 * so concurrent first calls still get the same object.
 */
package com.mivarex.commons.commands.login;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.login.impl.LoginCommandArguments;
import com.mivarex.commons.commands.login.impl.LoginCommandImpl;

/**
 * This is a default implementation of <code>LoginCommand</code> builder
 */
public class LoginCommandBuilder extends AbstractBuilder {
    private static LoginCommandBuilder _instance;

    public synchronized static LoginCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new LoginCommandBuilder();
        }
        return _instance;
    }

    /**
     * Package-private, so code outside this package must go through getInstance.
     */
    LoginCommandBuilder() {
        super();
    }

    /**
     * Each call returns a new command with its own empty argument set.
     */
    public LoginCommand newCommand() {
        return new LoginCommandImpl(getProcessExecutor(), new LoginCommandArguments());
    }
}
