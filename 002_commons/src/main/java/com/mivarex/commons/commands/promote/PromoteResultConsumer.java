package com.mivarex.commons.commands.promote;

import com.mivarex.commons.commands.ErrorConsumer;

/**
 * MivaRex promote command result consumer.
 * 
 */
public interface PromoteResultConsumer extends ErrorConsumer {

	/**
	 * Processes Change package gap result.
	 * 
	 * @param message
	 *            the Change package gap message.
	 */
	public void changePackageGapRequired(String message);

	/**
	 * Processes Change package gap merge required result.
	 * 
	 */
	public void changePackageGapMergeRequired();

	/**
	 * Processes Merge Required for element ... result.
	 * 
	 * @param message
	 *            the Merge Required for element ... message.
	 */
	public void mergeRequired(String message);

	/**
	 * Shows progress while promoting.
	 * 
	 * @param message
	 */
	public void showProgress(String message);

	/**
	 * Receives the task id from a "taskid: ..." output line while promoting.
	 * 
	 * @param message
	 */
	public void taskId(String message);
}
