package com.mivarex.commons.commands.merge;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * No-op base. Subclasses override only what they need, and errors go to the base adapter unless
 * consumeError is overridden.
 */
public class MergeKeepResultConsumerAdapter extends ErrorConsumerAdapter implements MergeKeepResultConsumer {

    public void consumeOutput(String element, String autoMergeResult) {
    }

    @Override
    public void consumeError(SessionException e) {
        super.consumeError(e);
    }
}
