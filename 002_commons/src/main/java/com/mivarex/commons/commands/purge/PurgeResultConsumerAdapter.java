package com.mivarex.commons.commands.purge;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * All result callbacks have empty bodies, so a subclass only overrides the events it cares about.
 */
public class PurgeResultConsumerAdapter extends ErrorConsumerAdapter implements PurgeResultConsumer {
	public PurgeResultConsumerAdapter() {
		super();
	}
	
	public PurgeResultConsumerAdapter(ErrorConsumer delegate) {
		super(delegate);
	}

	/* (non-Javadoc)
	 * @see com.mivarex.commons.commands.purge.PurgeResultConsumer#moved(java.lang.String, java.lang.String)
	 */
	public void moved(String oldName, String newName) {
		
	}

	/* (non-Javadoc)
	 * @see com.mivarex.commons.commands.purge.PurgeResultConsumer#purged(java.lang.String)
	 */
	public void purged(String file) {
		
	}

	/**
	 * Session errors are passed on to the delegate this adapter was given.
	 */
	@Override
	public void consumeError(SessionException ex) {
		super.consumeError(ex);
	}
}
