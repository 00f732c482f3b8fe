/*
 * Implements each LinkResultConsumer callback, and the SessionException error callback, as an
 * empty method, so callers can subclass it and override only what they handle.
 */
package com.mivarex.commons.commands.ln;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;

public class LinkResultConsumerAdaptor extends ErrorConsumerAdapter implements LinkResultConsumer {

	public void consumeElement(Object output) {

	}

	public void consumeElement(ElementSyncInfo output) {

	}

	public void consumeLocation(String fileLocation) {

	}

	public void consumeTaskId(String taskId) {

	}

	@Override
	public void consumeError(SessionException e) {

	}

}
