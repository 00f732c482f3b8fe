/*
 * Update consumer whose location, task id and error callbacks all do nothing, so subclasses can
 * override them selectively; the delegate constructor hands an error consumer to the base adapter.
 */
package com.mivarex.commons.commands.update;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * Default implementation for consumer fo update client command.
 */

public class UpdateResultConsumerAdapter extends ErrorConsumerAdapter implements UpdateResultConsumer {
    public UpdateResultConsumerAdapter() {}

    public UpdateResultConsumerAdapter(ErrorConsumer delegate) {
        super(delegate);
    }

    public void consumeLocation(String fileLocation) {
        // do nothing
    }

    public void consumeTaskId(String taskId) {
        // do nothing
    }

    /**
     * Errors are dropped here instead of reaching the inherited ErrorConsumerAdapter behaviour.
     */
    @Override
    public void consumeError(SessionException e) {
        // do nothing
    }
}
