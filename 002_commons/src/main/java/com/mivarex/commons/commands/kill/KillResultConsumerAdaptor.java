/*
 * Provides a kill result consumer whose output and SessionException callbacks do nothing, so a
 * subclass overrides only the callbacks it needs.
 */
package com.mivarex.commons.commands.kill;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

public class KillResultConsumerAdaptor extends ErrorConsumerAdapter implements KillResultConsumer{

	/* (non-Javadoc)
	 * @see com.mivarex.commons.commands.kill.KillResultConsumer#consumeOutput(java.lang.String)
	 */
	@Override
	public void consumeOutput(String output) {

	}
	
	@Override
	public void consumeError(SessionException e){
		
	}
	
}
