/*
 * Provides do-nothing ancestor handling, so subclasses override only the callbacks they need. The
 * second constructor passes an error consumer on to the base adapter.
 */
package com.mivarex.commons.commands.anc;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.AncElement;

public class AncCommandResultConsumerAdapter extends ErrorConsumerAdapter implements AncCommandResultConsumer {
	
	public AncCommandResultConsumerAdapter() {
		super();
	}

	public AncCommandResultConsumerAdapter(ErrorConsumer errorConsumer) {
		super(errorConsumer);
	}

	/**
	 * Ignores the element; override this method to use it.
	 */
	public void consumeAncElement(AncElement response) {
	}

	/**
	 * Passes errors that reach this method on to the base adapter.
	 */
	@Override
	public void consumeError(SessionException error) {
		// Defers entirely to the base adapter's error handling.
		super.consumeError(error);
	}

}
