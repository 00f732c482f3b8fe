/*
 * Both result callbacks have empty bodies, so subclasses override only what they need; the second
 * constructor passes an error consumer on to the base adapter.
 */
package com.mivarex.commons.commands.remove;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;

public class RemoveCommandResultConsumerAdaptor extends ErrorConsumerAdapter implements RemoveCommandResultConsumer {

	public RemoveCommandResultConsumerAdaptor() {
		super();
	}
	
	public RemoveCommandResultConsumerAdaptor(ErrorConsumer errorConsumer) {
		super(errorConsumer);
	}

	@Override
	public void consumeError(Exception e) {
	}

    public void consume(String string) {
	}
}
