package com.mivarex.commons.commands.move;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * A no-op base class to extend. Output is discarded unless overridden; errors go to the base
 * adapter.
 */
public class MoveResultConsumerAdaptor extends ErrorConsumerAdapter
        implements MoveResultConsumer {

    public void consumeOutput(String output) {
    }

    @Override
    public void consumeError(SessionException e) {
        super.consumeError(e);
    }
}
