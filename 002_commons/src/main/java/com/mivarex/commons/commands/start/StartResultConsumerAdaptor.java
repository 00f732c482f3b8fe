package com.mivarex.commons.commands.start;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * Every result callback does nothing. Subclasses override only what they need, and all other
 * results are dropped; errors go to the base adapter.
 */
public class StartResultConsumerAdaptor extends ErrorConsumerAdapter implements StartResultConsumer {

    @Override
    public void consumeLocation(String location) {
        //Intentionally Empty
    }

    @Override
    public void consumeError(SessionException e) {
        super.consumeError(e);
    }
}
