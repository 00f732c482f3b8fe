package com.mivarex.commons.commands.login;

import com.mivarex.commons.commands.Command;

/**
 * Login to the depot
 */
public interface LoginCommand extends Command<LoginCommandResultConsumer> {

    /**
     * Set username
     */
    LoginCommand setUsername(String username);

    /**
     * Set password
     */
    LoginCommand setPassword(String password);

    /**
     * Return the token in the result
     */
    LoginCommand setWithAuthToken(boolean withAuthToken);

    /**
     * Drop an existing session prior to logging in (be careful!)
     */
    LoginCommand setWithLogout(boolean withLogout);

    /**
     * Login to server
     *
     * @param server server name
     */
    public LoginCommand setLoginToServer(String server);
}
