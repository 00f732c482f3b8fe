package com.mivarex.commons.commands.cpkremove;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * No-op base class. Override only the callbacks you need; errors go to the base adapter unless
 * consumeError is overridden.
 */
public class RemoveResultConsumerAdaptor extends ErrorConsumerAdapter implements RemoveResultConsumer{

	public RemoveResultConsumerAdaptor(){
	}
	
	public RemoveResultConsumerAdaptor(ErrorConsumerAdapter delegate) {
		super(delegate);
	}

	@Override
	public void elementAdded(String output) {}

	@Override
	public void taskId(String output) {}

	@Override
	public void consumeError(SessionException e) {
		super.consumeError(e);
	}

	@Override
	public void showProgress(String output) {}
}
