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
     * Every callback is a no-op, so subclasses override only what they need.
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
     * Errors are dropped here unless a subclass overrides this.
     */
    @Override
    public void consumeError(SessionException e) {
    }
    
    /* default implementation for this method */
	public void showProgress(String progress) {
		
	}
}
