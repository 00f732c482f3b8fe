package com.mivarex.commons.commands.xml;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.ProgressCounterElement;
import com.mivarex.commons.commands.response.xml.TaskElement;

/**
 * No-op base for task consumers, so subclasses override only what they need. consumeError passes
 * errors on to the superclass.
 */
public class TaskXMLResultConsumerAdapter extends ErrorConsumerAdapter implements TaskXMLResultConsumer {

	public TaskXMLResultConsumerAdapter() { }
	
	public TaskXMLResultConsumerAdapter(ErrorConsumer errorConsumer) {
		super(errorConsumer);
	}

	public void consumeTaskProgress(TaskElement taskElement) {
	}

	@Override
	public void consumeTaskProgressCounter(
			ProgressCounterElement progressCounter) {
	}

	@Override
	public void consumeError(SessionException e) {
		super.consumeError(e);
	}
}
