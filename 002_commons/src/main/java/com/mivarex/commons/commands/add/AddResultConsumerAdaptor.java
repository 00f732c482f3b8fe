package com.mivarex.commons.commands.add;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * No-op base for add consumers, so subclasses override only the callbacks they need.
 */
public class AddResultConsumerAdaptor extends ErrorConsumerAdapter implements AddResultConsumer {

	public AddResultConsumerAdaptor(){
		super();
	}

	public AddResultConsumerAdaptor(ErrorConsumerAdapter delegate){
		super(delegate);
	}

	
	public void elementAdded(String elementDescription) {}

	/**
	 * Hands errors on to the base adapter, which passes them to the delegate.
	 */
	@Override
	public void consumeError(SessionException error) {
		super.consumeError(error);
	}
	
	@Override
	public void taskId(String row) {}
}
