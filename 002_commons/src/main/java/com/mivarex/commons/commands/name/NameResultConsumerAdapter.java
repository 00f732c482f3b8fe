package com.mivarex.commons.commands.name;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.NameElement;

/**
 * A no-op base class to extend. Name elements and errors are both discarded unless overridden.
 */
public class NameResultConsumerAdapter extends ErrorConsumerAdapter
        implements NameResultConsumer {

    public NameResultConsumerAdapter() {
    }

    public NameResultConsumerAdapter(ErrorConsumer delegate) {
        super(delegate);
    }

    public void consumeNameElement(NameElement result) {
    }

    /**
     * Errors passed here are dropped, even when a delegate was given to the constructor.
     */
    @Override
    public void consumeError(SessionException e) {
    }
}
