/*
 * Base consumer that logs each received element at debug level, then passes it to an optional
 * wrapped files consumer.
 */
package com.mivarex.commons.commands.files;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FilesResultConsumerAdapter extends ErrorConsumerAdapter implements FilesResultConsumer {
	private static final Logger _sLogger = LoggerFactory.getLogger(FilesResultConsumerAdapter.class);
	private FilesResultConsumer _filesResultConsumer;

	public FilesResultConsumerAdapter() {
	}

	/**
	 * This constructor sets no files consumer, so elements are only logged.
	 */
	public FilesResultConsumerAdapter(ErrorConsumer delegate) {
		super(delegate);
	}

	/**
	 * Only element callbacks reach resultConsumer, and the superclass is built with its
	 * no-argument constructor.
	 */
	public FilesResultConsumerAdapter(final FilesResultConsumer resultConsumer) {
		_filesResultConsumer = resultConsumer;
	}

	@Override
	public void consumeElement(ElementSyncInfo element) {
		_sLogger.debug("Element received: " + element);
		if (null != _filesResultConsumer) {
			_filesResultConsumer.consumeElement(element);
		}

	}

}
