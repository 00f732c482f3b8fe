package com.mivarex.commons.commands.cpkadd;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 *
 * @see com.mivarex.commons.commands.cpkadd.AddResultConsumer
 *
 */
public class AddResultConsumerAdaptor extends ErrorConsumerAdapter implements AddResultConsumer {
    /**
     * Every result callback is a no-op, so subclasses override only what they need.
     */
    public AddResultConsumerAdaptor() {
    }

    public AddResultConsumerAdaptor(ErrorConsumerAdapter delegate) {
        super(delegate);
    }

    public void elementAdded(String output) {
    }
    
    public void taskId(String output) {
    }

    /**
     * Hands errors on to the base adapter, which passes them to the delegate.
     */
    @Override
    public void consumeError(SessionException e) {
        super.consumeError(e);
    }
    
    /* default implementation for this method */
	public void showProgress(String progress) {
		
	}
}
