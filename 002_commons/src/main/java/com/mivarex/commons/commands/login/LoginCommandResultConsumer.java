package com.mivarex.commons.commands.login;

import com.mivarex.commons.commands.ErrorConsumer;

/**
 * <code>LoginCommandResultConsumer</code> processes results of the login.
 */
public interface LoginCommandResultConsumer extends ErrorConsumer {
    /**
     * This method is called once the result of <code>login</code> command received and passed to the consumer
     *
     * @param authToken the authentication token
     */
    void setAuthToken(String authToken);
}
