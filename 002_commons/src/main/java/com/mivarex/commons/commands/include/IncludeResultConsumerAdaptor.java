package com.mivarex.commons.commands.include;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;

/**
 * A no-op base: subclass it and override only the callbacks you need. Errors go to the base
 * adapter unless consumeError is overridden.
 */
public class IncludeResultConsumerAdaptor extends ErrorConsumerAdapter implements IncludeResultConsumer {

	public void consumeElement(Object output) {
	}

	public void consumeElement(ElementSyncInfo output) {
	}

	public void consumeLocation(String fileLocation) {
	}

	public void consumeTaskId(String taskId) {
	}

	public void consumeError(SessionException e) {
		super.consumeError(e);
	}


}
