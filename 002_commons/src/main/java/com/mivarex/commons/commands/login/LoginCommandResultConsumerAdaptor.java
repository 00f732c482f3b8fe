/*
 * Gives login result consumers a do-nothing default: errors go through the error-consumer adapter,
 * which the second constructor points at a given error consumer.
 */
package com.mivarex.commons.commands.login;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

public class LoginCommandResultConsumerAdaptor extends ErrorConsumerAdapter implements LoginCommandResultConsumer {
    public LoginCommandResultConsumerAdaptor() {
    }

    public LoginCommandResultConsumerAdaptor(ErrorConsumer errorConsumer) {
        super(errorConsumer);
    }

    /**
     * Override to receive the token; here it is discarded.
     */
    public void setAuthToken(String token) {
    }

    /**
     * Session errors are passed on to the wrapped error consumer.
     */
    @Override
    public void consumeError(SessionException exception) {
        super.consumeError(exception);
    }
}
