package com.mivarex.commons.commands.wip;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.WIPElement;

/**
 * No-op consumer that subclasses extend, overriding only the callbacks they need. Elements are
 * otherwise ignored; errors go to the delegate.
 */
public class WIPConsumerAdapter extends ErrorConsumerAdapter implements WIPResultConsumer {

	public WIPConsumerAdapter() {
	}

	public WIPConsumerAdapter(ErrorConsumer delegate) {
		super(delegate);
	}

	public void consumeElement(WIPElement element) {
	}

	public void consumeError(SessionException e) {
		super.consumeError(e);
	}
}
