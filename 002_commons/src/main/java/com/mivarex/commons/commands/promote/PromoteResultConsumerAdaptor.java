package com.mivarex.commons.commands.promote;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * @see PromoteResultConsumer
 * 
 */
public class PromoteResultConsumerAdaptor extends ErrorConsumerAdapter implements PromoteResultConsumer {

	/**
	 * Every result callback is a no-op, so subclasses override only the results they need.
	 */
	@Override
	public void changePackageGapMergeRequired() {
	}

	@Override
	public void mergeRequired(String message) {
	}

	@Override
	public void showProgress(String message) {
	}

	@Override
	public void changePackageGapRequired(String message) {
	}

	@Override
	public void taskId(String message) {
	}

	/**
	 * Errors are passed on to the base adapter unless a subclass overrides this.
	 */
	@Override
	public void consumeError(SessionException e) {
		super.consumeError(e);
	}
}
