package com.mivarex.commons.commands.name;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.NameElement;

/**
 * A no-op base class to extend. Name elements are discarded unless overridden; errors go to the delegate, if one was given.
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
     * Errors passed here go to the delegate given to the constructor, if any.
     */
    @Override
    public void consumeError(SessionException e) {
        super.consumeError(e);
    }
}
