package com.mivarex.commons.commands.purge;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * All callbacks have empty bodies, so a subclass only overrides the events it cares about.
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
	 * Overridden with an empty body, so session errors are ignored by this adapter whatever
	 * delegate it was given.
	 */
	@Override
	public void consumeError(SessionException ex) {
		
	}
}
