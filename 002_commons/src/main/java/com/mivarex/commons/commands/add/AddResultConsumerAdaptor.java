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
	 * Left empty, so errors that reach this method are dropped here.
	 */
	@Override
	public void consumeError(SessionException error) {}
	
	@Override
	public void taskId(String row) {}
}
