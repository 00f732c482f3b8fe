/*
 * Do-nothing KeepResultConsumer that discards output, task id and errors, so subclasses override
 * only the callbacks they need.
 */
package com.mivarex.commons.commands.keep;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

public class KeepResultConsumerAdaptor extends ErrorConsumerAdapter implements KeepResultConsumer {
    @Override
    public void consumeOutput(String output) {

    }

    @Override
    public void taskId(String output) {

    }

    @Override
    public void consumeError(SessionException e) {

    }
}
