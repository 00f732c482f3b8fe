package com.mivarex.commons.commands.promote;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.promote.impl.IssueCallback;

/**
 * MivaRex promote command.
 * 
 */
public interface PromoteCommand extends Command<PromoteResultConsumer> {

	/**
	 * Sets the comment associated with the promotion.
	 * 
	 * @param string
	 *            the comment string.
	 * @return this promote command.
	 */
	public PromoteCommand setComment(String string);

	/**
	 * @param autoKeep
	 *            whether to pass the -K option.
	 * @return this command.
	 */
	public PromoteCommand setAutoKeep(boolean autoKeep);

	/**
	 * 
	 * @param forPending
	 *            whether to pass the -p option.
	 * @return this promote command.
	 */
	public PromoteCommand setForPending(boolean forPending);

	/**
	 * Sets the transaction number to promote from.
	 * 
	 * @param number
	 *            the transaction number.
	 * @return this promote command.
	 */
	public PromoteCommand forElementsInTransaction(long number);

	/**
	 * Sets the elements in the workspace to promote.
	 * 
	 * @param elements
	 *            the elements in the workspace to promote.
	 * @return this promote command.
	 */
	public PromoteCommand forElements(String... elements);

	/**
	 * Promotes element with id.
	 * 
	 * @param id
	 * @return this promote command.
	 */
	public PromoteCommand forElementWithId(long id);

	/**
	 * Promote from the stream.
	 * 
	 * @param fromStream
	 *            the from stream name.
	 * @return this promote command.
	 */
	public PromoteCommand fromStream(String fromStream);

	/**
	 * Promote to the stream.
	 * 
	 * @param toStream
	 *            to stream name.
	 * @return this promote command.
	 */
	public PromoteCommand toStream(String toStream);

	/**
	 * Sets the issues to promote.
	 * 
	 * @param issues
	 *            a string array with issue ids.
	 * @return this promote command.
	 */
	public PromoteCommand forIssues(String... issues);

	/**
	 * @param spanningGap
	 *            whether to allow change package to span gaps.
	 * @return this command.
	 */
	public PromoteCommand setSpanningGap(boolean spanningGap);

	/**
	 * Sets the {@link IssueCallback} to return issue number on Please
	 * enter issue number request.
	 * 
	 * @param callback
	 *            the issue callback.
	 */
	public void setIssueCallback(IssueCallback callback);

	/**
	 * 
	 * @param containAllChanges
	 *            whether to pass the -N option.
	 */
	public void setContainAllChanges(boolean containAllChanges);

	/**
	 * Show the progress/information line when performing promote.
	 * 
	 * @return this promote command.
	 */
	public PromoteCommand showProgress();
}
